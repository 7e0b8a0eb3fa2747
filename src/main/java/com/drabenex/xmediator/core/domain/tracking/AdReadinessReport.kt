/*
 * Fixed snapshot of an AdReadinessTracker's check counts and check timings.
 */
package com.drabenex.xmediator.core.domain.tracking

import kotlin.time.Duration

data class AdReadinessReport(
    val readyChecks: Int,
    val notReadyChecks: Int,
    val failToShows: Int,
    val timeUntilFirstCheck: Duration?,
    val timeUntilLastCheck: Duration?,
)
