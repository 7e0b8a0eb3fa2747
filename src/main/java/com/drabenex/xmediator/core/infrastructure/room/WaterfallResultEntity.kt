package com.drabenex.xmediator.core.infrastructure.room

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 0 so that Room treats it as unset on insert and assigns the next key.
 */
@Entity(tableName = "waterfall_result")
internal data class WaterfallResultEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @NonNull
    @ColumnInfo(name = "placement_id")
    val placementId: String,
    @NonNull @ColumnInfo(name = "ad_type") val adType: String,
    @NonNull @ColumnInfo(name = "network") val network: String,
    @NonNull @ColumnInfo(name = "session_counter") val sessionCounter: Long,
    @NonNull @ColumnInfo(name = "ecpm") val ecpm: Float,
    @NonNull @ColumnInfo(name = "latency") val latency: Long,
    @NonNull @ColumnInfo(name = "timestamp") val timestamp: Long,
)
