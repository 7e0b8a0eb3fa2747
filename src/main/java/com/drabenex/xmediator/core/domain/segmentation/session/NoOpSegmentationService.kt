/*
 * Implements the session reporter with no effect: every load returns null, while saving, tracking
 * and start do nothing. Callers get the reporter contract without any statistics being stored or
 * read.
 */
package com.drabenex.xmediator.core.domain.segmentation.session

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class NoOpSegmentationService : SegmentationSessionReporter {
    /**
     * Callers must already handle a null report here, since the interface return type allows it
     * for every load.
     */
    override suspend fun loadSessionWindow(
        startTime: Long,
        endTime: Long,
    ): SessionStatsReport? = null

    override suspend fun loadSessions(): SessionStatsReport? = null

    override suspend fun saveConfiguration(config: SessionReportSnapshot) {
    }

    override suspend fun trackImpression(
        type: AdType,
        ecpm: Float,
    ) {
    }

    override suspend fun trackClose(
        type: AdType,
        elapsed: Long,
    ) {
    }

    override suspend fun loadSessionById(id: String): SessionStatsReport? = null

    override fun start() {
    }
}
