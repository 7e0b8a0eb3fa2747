/*
 * Declares the read side of session statistics: one report for a time window, one across all
 * sessions, or one for a single session id, each possibly null.
 */
package com.drabenex.xmediator.core.domain.segmentation.session

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport

interface SegmentationDataSource {
    suspend fun loadSessionWindow(
        startTime: Long,
        endTime: Long,
    ): SessionStatsReport?

    suspend fun loadSessions(): SessionStatsReport?

    suspend fun loadSessionById(id: String): SessionStatsReport?
}
