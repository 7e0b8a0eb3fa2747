/*
 * Contract for per-session ad stats. Sessions are added and updated from SessionInfo, and
 * impressions and closes are recorded against a session. Reports cover one session, a range of
 * start times, or all sessions.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository

import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Per-session ad stats store; reports are null when they cannot be read. */
interface SessionStatsRepository {
    suspend fun addSession(sessionInfo: SessionInfo)
    /**
     * Unlike every other member here, this is not a suspend function.
     */
    fun updateSession(sessionInfo: SessionInfo)
    suspend fun getSessionReport(sessionId: String): SessionStatsReport?
    suspend fun getDailyReport(start: Long, end: Long): SessionStatsReport?
    suspend fun getLifetimeReport(): SessionStatsReport?
    suspend fun trackImpression(sessionInfo: SessionInfo, adType: AdType, revenue: Float)
    suspend fun trackClose(sessionInfo: SessionInfo, adType: AdType, timeToClose: Long)
}
