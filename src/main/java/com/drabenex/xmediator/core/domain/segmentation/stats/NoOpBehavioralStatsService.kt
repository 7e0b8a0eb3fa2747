/*
 * Stats service stub whose generation does nothing, so getStats always returns null.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

/** Used when behavioral stats are disabled: there are never any reports. */
class NoOpBehavioralStatsService : BehavioralStatsService {
    override fun getGeneratedReports(): BehavioralStats? = null

    override suspend fun generateReports() {}
}
