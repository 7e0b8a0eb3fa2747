/*
 * Maps one row of segmentation_session_stats, keyed by session_id, so each session has at most one
 * row. A row holds the session's start time and two durations, plus counters for each of the
 * prefixes ban, itt, rew, apo and nat. Every prefix has an impression count and a summed eCPM, and
 * itt, rew and apo also count closes and sum a duration.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * These column names must match the SQL in the database migrations. Every counter defaults to
 * zero, so a row can be built from only the id, the start time and the two durations.
 */
@Entity(tableName = "segmentation_session_stats")
internal data class SessionStatsEntity(
    @PrimaryKey
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "session_started_at")
    val startedAt: Long,
    @ColumnInfo(name = "active_duration_ms")
    val activeDuration: Long,
    @ColumnInfo(name = "total_duration_ms")
    val totalDuration: Long,
    @ColumnInfo(name = "ban_imps")
    val banImps: Int = 0,
    @ColumnInfo(name = "sum_ban_ecpm")
    val sumBanEcpm: Double = 0.0,
    @ColumnInfo(name = "itt_imps")
    val ittImps: Int = 0,
    @ColumnInfo(name = "sum_itt_ecpm")
    val sumIttEcpm: Double = 0.0,
    @ColumnInfo(name = "itt_closes")
    val ittCloses: Int = 0,
    @ColumnInfo(name = "sum_itt_duration")
    val sumIttDuration: Long = 0L,
    @ColumnInfo(name = "rew_imps")
    val rewImps: Int = 0,
    @ColumnInfo(name = "sum_rew_ecpm")
    val sumRewEcpm: Double = 0.0,
    @ColumnInfo(name = "rew_closes")
    val rewCloses: Int = 0,
    @ColumnInfo(name = "sum_rew_duration")
    val sumRewDuration: Long = 0L,
    @ColumnInfo(name = "apo_imps")
    val apoImps: Int = 0,
    @ColumnInfo(name = "sum_apo_ecpm")
    val sumApoEcpm: Double = 0.0,
    @ColumnInfo(name = "apo_closes")
    val apoCloses: Int = 0,
    @ColumnInfo(name = "sum_apo_duration")
    val sumApoDuration: Long = 0L,
    @ColumnInfo(name = "nat_imps")
    val natImps: Int = 0,
    @ColumnInfo(name = "sum_nat_ecpm")
    val sumNatEcpm: Double = 0.0
)
