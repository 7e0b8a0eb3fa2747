/*
 * Room row for one impression in the impressions table, keyed by id and indexed on date. Unlike
 * Impression, it holds the ad type as text and adds a nullable duration column.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "impressions", indices = [Index("date")])
data class ImpressionEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "date")
    val date: Long,
    @ColumnInfo(name = "placement_id")
    val placementId: String,
    @ColumnInfo(name = "ad_type")
    val adType: String,
    @ColumnInfo(name = "ecpm")
    val ecpm: Float,
    @ColumnInfo(name = "ad_space")
    val appAdSpace: String?,
    @ColumnInfo(name = "duration")
    val duration: Long?
)
