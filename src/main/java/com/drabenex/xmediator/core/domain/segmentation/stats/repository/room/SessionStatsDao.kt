/*
 * Keeps one row per session in segmentation_session_stats, with counters per ad type, each bumped
 * by its own UPDATE. Reports sum those counters over one session, a range of start times or every
 * row. Each ad type has its own impression query, while closes are tracked only for interstitial,
 * app open and rewarded ads.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Room DAO over segmentation_session_stats; reports sum the per-session rows they select. */
@Dao
internal interface SessionStatsDao {
    /**
     * A row that conflicts with an existing one is dropped, so adding a session again never resets
     * counters already stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addSession(session: SessionStatsEntity)

    /**
     * Overwrites both durations with absolute values instead of adding to them. A session id with
     * no row changes nothing.
     */
    @Query("UPDATE segmentation_session_stats SET active_duration_ms = :activeDuration, total_duration_ms = :totalDuration WHERE session_id = :sessionId")
    fun updateSession(sessionId: String, activeDuration: Long, totalDuration: Long)

    /**
     * An aggregate query always returns exactly one row, even when nothing matches. COUNT gives 0
     * and COALESCE turns the NULL sums into zeros, so an unknown session id yields an all-zero
     * report.
     */
    @Query("$SESSION_REPORT WHERE session_id = :sessionId")
    suspend fun getSessionReport(sessionId: String): SessionStatsReportEntity

    /**
     * Both bounds are inclusive and compare session start times. A session started before start is
     * left out even if it ran into the window.
     */
    @Query("$SESSION_REPORT WHERE session_started_at >= :start AND session_started_at <= :end")
    suspend fun getDailyReport(start: Long, end: Long): SessionStatsReportEntity

    @Query(SESSION_REPORT)
    suspend fun getLifetimeReport(): SessionStatsReportEntity

    /**
     * Adds one impression and its revenue to the running sum. Dividing the sum by the count gives
     * the mean: impressions at 1.5 and 2.5 leave ban_imps 2 and sum_ban_ecpm 4.0, a mean of 2.0.
     */
    @Query("UPDATE segmentation_session_stats SET ban_imps = ban_imps + 1, sum_ban_ecpm = sum_ban_ecpm + :revenue WHERE session_id = :sessionId")
    suspend fun trackBannerImpression(sessionId: String, revenue: Float)

    @Query("UPDATE segmentation_session_stats SET nat_imps = nat_imps + 1, sum_nat_ecpm = sum_nat_ecpm + :revenue WHERE session_id = :sessionId")
    suspend fun trackNativeImpression(sessionId: String, revenue: Float)

    @Query("UPDATE segmentation_session_stats SET rew_imps = rew_imps + 1, sum_rew_ecpm = sum_rew_ecpm + :revenue WHERE session_id = :sessionId")
    suspend fun trackRewardedImpression(sessionId: String, revenue: Float)

    @Query("UPDATE segmentation_session_stats SET itt_imps = itt_imps + 1, sum_itt_ecpm = sum_itt_ecpm + :revenue WHERE session_id = :sessionId")
    suspend fun trackInterstitialImpression(sessionId: String, revenue: Float)

    @Query("UPDATE segmentation_session_stats SET apo_imps = apo_imps + 1, sum_apo_ecpm = sum_apo_ecpm + :revenue WHERE session_id = :sessionId")
    suspend fun trackAppOpenImpression(sessionId: String, revenue: Float)

    /**
     * Adds one close and its time to close, so sum_itt_duration divided by itt_closes is the mean
     * time to close. An unmatched session id leaves the table unchanged.
     */
    @Query("UPDATE segmentation_session_stats SET itt_closes = itt_closes + 1, sum_itt_duration = sum_itt_duration + :timeToClose WHERE session_id = :sessionId")
    suspend fun trackInterstitialClose(sessionId: String, timeToClose: Long)

    @Query("UPDATE segmentation_session_stats SET apo_closes = apo_closes + 1, sum_apo_duration = sum_apo_duration + :timeToClose WHERE session_id = :sessionId")
    suspend fun trackAppOpenClose(sessionId: String, timeToClose: Long)

    @Query("UPDATE segmentation_session_stats SET rew_closes = rew_closes + 1, sum_rew_duration = sum_rew_duration + :timeToClose WHERE session_id = :sessionId")
    suspend fun trackRewardedClose(sessionId: String, timeToClose: Long)
}

/**
 * Sums every counter over the selected rows. The aliases match the SessionStatsReportEntity
 * properties so Room can map columns by name. Integer sums fall back to 0 and eCPM sums to 0.0.
 */
private const val SESSION_REPORT = """SELECT COUNT(*) AS sessionCount,
        COALESCE(SUM(active_duration_ms), 0) AS activeTime, COALESCE(SUM(total_duration_ms), 0) AS totalTime,
        COALESCE(SUM(ban_imps), 0) AS bannerImpressions, COALESCE(SUM(itt_imps), 0) AS interstitialImpressions,
        COALESCE(SUM(rew_imps), 0) AS rewardedImpressions, COALESCE(SUM(apo_imps), 0) AS appOpenImpressions,
        COALESCE(SUM(nat_imps), 0) AS nativeImpressions, COALESCE(SUM(sum_ban_ecpm), 0.0) AS sumBannerEcpm,
        COALESCE(SUM(sum_itt_ecpm), 0.0) AS sumInterstitialEcpm, COALESCE(SUM(sum_rew_ecpm), 0.0) AS sumRewardedEcpm,
        COALESCE(SUM(sum_apo_ecpm), 0.0) AS sumAppOpenEcpm, COALESCE(SUM(sum_nat_ecpm), 0.0) AS sumNativeEcpm,
        COALESCE(SUM(itt_closes), 0) AS interstitialCloses, COALESCE(SUM(rew_closes), 0) AS rewardedCloses,
        COALESCE(SUM(apo_closes), 0) AS appOpenCloses, COALESCE(SUM(sum_itt_duration), 0) AS sumInterstitialDuration,
        COALESCE(SUM(sum_rew_duration), 0) AS sumRewardedDuration, COALESCE(SUM(sum_apo_duration), 0) AS sumAppOpenDuration
        FROM segmentation_session_stats"""
