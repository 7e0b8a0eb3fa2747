/*
 * Fills one entry of a shared reports map, keyed by the time frame length, through the owning
 * reporter's clock and data sources.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseReport

/** Builds the reports of one time frame; the session report also covers the current session when it started earlier. */
internal class ReportWindowTask(
    private val owner: SegmentationStatsReporter,
    private val reports: MutableMap<Long, BehavioralStats.TimeFrameStats>,
    private val seconds: Long,
    private val from: Long,
    private val sessionStart: Long,
) {
    suspend fun run() {
        val to = owner.timeProvider.now()
        // The session window starts at the earlier of from and sessionStart. For example, from
        // 5000 and sessionStart 3000 read 3000 to now. Without a session report, this frame gets
        // no entry at all.
        val report = owner.segmentationSessionReporter.loadSessionWindow(minOf(from, sessionStart), to) ?: return
        val purchases = owner.purchaseEventReporter.getReport(from, to) ?: PurchaseReport(emptyList())
        reports[seconds] = BehavioralStats.TimeFrameStats(report, purchases)
    }
}
