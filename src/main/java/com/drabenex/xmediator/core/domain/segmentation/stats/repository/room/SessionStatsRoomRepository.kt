/*
 * Records ad statistics per session through the DAO and reads aggregated reports back, converting
 * each DAO result with toSessionStatsReport. Every DAO call is wrapped so that an exception is
 * logged and swallowed. Writes then do nothing, and report reads return null. addSession stores
 * the session id, and the update, impression and close calls all pass that same id to the DAO.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.segmentation.stats.sessionStats
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SessionStatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SessionStatsRoomRepository(private val sessionStatsDao: SessionStatsDao) : SessionStatsRepository {

    /**
     * Copies the SessionInfo id, start date and both durations into a new entity. A failure here
     * is logged at error level, while every other method in this class logs failures as warnings.
     */
    override suspend fun addSession(sessionInfo: SessionInfo) {
        try {
            sessionStatsDao.addSession(
                SessionStatsEntity(
                    sessionId = sessionInfo.id,
                    startedAt = sessionInfo.startDate,
                    activeDuration = sessionInfo.activeDuration,
                    totalDuration = sessionInfo.totalDuration
                )
            )
        } catch (e: Exception) {
            XMediatorLogger.error(Category.sessionStats) { "Error adding new session: ${e.message}" }
        }
    }

    /**
     * This method is not suspend, so the DAO update runs on the caller's thread. Only the id and
     * the two durations are passed, so the stored start time is never rewritten after addSession.
     */
    override fun updateSession(sessionInfo: SessionInfo) {
        try {
            sessionStatsDao.updateSession(
                sessionInfo.id,
                sessionInfo.activeDuration,
                sessionInfo.totalDuration
            )
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error updating session: ${e.message}" }
        }
    }

    /**
     * A null result means that the DAO query or the conversion threw. Callers cannot see the
     * cause, which is only logged.
     */
    override suspend fun getSessionReport(sessionId: String): SessionStatsReport? {
        return try {
            sessionStatsDao.getSessionReport(sessionId).toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error generating report for session $sessionId: ${e.message}" }
            null
        }
    }

    /**
     * start and end are passed to the DAO unchanged. The log message names only start, so a
     * failure for a given range shows up under its start value.
     */
    override suspend fun getDailyReport(start: Long, end: Long): SessionStatsReport? {
        return try {
            sessionStatsDao.getDailyReport(start, end).toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error generating report for date $start: ${e.message}" }
            null
        }
    }

    /**
     * Unlike getDailyReport, this call takes no bounds and no session id.
     */
    override suspend fun getLifetimeReport(): SessionStatsReport? {
        return try {
            sessionStatsDao.getLifetimeReport().toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error generating lifetime report: ${e.message}" }
            null
        }
    }

    override suspend fun trackImpression(sessionInfo: SessionInfo, adType: AdType, revenue: Float) {
        try {
            // Each of the five ad types goes to its own DAO tracking method, which receives the
            // same session id and revenue.
            when (adType) {
                AdType.BANNER ->
                    sessionStatsDao.trackBannerImpression(sessionInfo.id, revenue)
                AdType.NATIVE ->
                    sessionStatsDao.trackNativeImpression(sessionInfo.id, revenue)
                AdType.REWARDED ->
                    sessionStatsDao.trackRewardedImpression(sessionInfo.id, revenue)
                AdType.INTERSTITIAL ->
                    sessionStatsDao.trackInterstitialImpression(sessionInfo.id, revenue)
                AdType.APP_OPEN ->
                    sessionStatsDao.trackAppOpenImpression(sessionInfo.id, revenue)
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error tracking impression for adType $adType: ${e.message}" }
        }
    }

    override suspend fun trackClose(sessionInfo: SessionInfo, adType: AdType, timeToClose: Long) {
        // Only interstitial, app-open and rewarded ads record a time to close. Each branch has its
        // own try, so a failure is logged with the ad type it came from.
        when (adType) {
            AdType.INTERSTITIAL -> {
                try {
                    sessionStatsDao.trackInterstitialClose(sessionInfo.id, timeToClose)
                } catch (e: Exception) {
                    XMediatorLogger.warning(Category.sessionStats) { "Error tracking close for adType $adType: ${e.message}" }
                }
            }

            AdType.APP_OPEN -> {
                try {
                    sessionStatsDao.trackAppOpenClose(sessionInfo.id, timeToClose)
                } catch (e: Exception) {
                    XMediatorLogger.warning(Category.sessionStats) { "Error tracking close for adType $adType: ${e.message}" }
                }
            }

            AdType.REWARDED -> {
                try {
                    sessionStatsDao.trackRewardedClose(sessionInfo.id, timeToClose)
                } catch (e: Exception) {
                    XMediatorLogger.warning(Category.sessionStats) { "Error tracking close for adType $adType: ${e.message}" }
                }
            }

            else -> {
                // Banner and native ads end up here, so no close time is stored for them and only
                // a warning is logged.
                XMediatorLogger.warning(Category.sessionStats) { "Attempted to track close for ad type $adType" }
            }
        }
    }
}
