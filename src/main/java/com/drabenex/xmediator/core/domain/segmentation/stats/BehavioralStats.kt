/*
 * For each time frame, pairs the session stats report with the purchase report of the same window.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseReport

/** Reports keyed by time frame length in seconds. */
data class BehavioralStats(val statsByTimeFrame: Map<Long, TimeFrameStats>) {
    data class TimeFrameStats(val report: SessionStatsReport, val purchases: PurchaseReport)
}
