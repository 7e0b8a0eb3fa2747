/*
 * Holds the data for one batch upload: the flushed events, the send time, app details, optional
 * behavioral stats, and the test and verbose flags.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStats

internal data class BatchRequest(
    val events: List<BatchEvent>,
    val timestamp: Long,
    val appDetails: AppDetails,
    val behavioralStatsReportTimeSeries: BehavioralStats?,
    val test: Boolean,
    val verbose: Boolean
)
