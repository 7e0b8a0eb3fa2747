/*
 * Defines the Room row for a stored purchase, keyed by purchase id, with an index on the date
 * column.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The primary key allows one row per id; amount_usd, sku and name may be null, while amount and
 * currency are always required.
 */
@Entity(tableName = "purchases", indices = [Index("date")])
internal data class PurchaseEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "date")
    val date: Long,
    @ColumnInfo(name = "amount")
    val amount: Double,
    @ColumnInfo(name = "currency")
    val currency: String,
    @ColumnInfo(name = "amount_usd")
    val usdAmount: Double?,
    @ColumnInfo(name = "sku")
    val sku: String?,
    @ColumnInfo(name = "name")
    val name: String?
)
