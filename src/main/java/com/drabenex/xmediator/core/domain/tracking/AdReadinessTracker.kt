/*
 * Counts ready checks, not-ready checks, and shows tried while not ready. It also records the time
 * from construction to the first and the latest check. toReport copies the current values into an
 * AdReadinessReport, so a report does not change after later checks.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.TimeProvider
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class AdReadinessTracker() {

    private val timeProvider: TimeProvider = DependencyContainer.defaultTimeProvider
    /**
     * Elapsed times are measured from this construction instant, not from the ad load.
     */
    private val startTimeMillis: Duration = timeProvider.nowMillis().toDuration(DurationUnit.MILLISECONDS)

    internal var readyChecks = 0
    internal var notReadyChecks = 0
    internal var failToShows = 0

    internal var timeUntilFirstCheck: Duration? = null
    internal var timeUntilLastCheck: Duration? = null

    fun trackReady() {
        readyChecks++
        trackCheck()
    }

    fun trackNotReady() {
        notReadyChecks++
        trackCheck()
    }

    /**
     * Only counted; it does not move the check timings.
     */
    fun trackShowWhileNotReady() {
        failToShows++
    }

    private fun trackCheck() {
        // For example, if the tracker is created at 1000 ms and checked at 1500 ms and 4000 ms,
        // the first check is at 500 ms and the last check ends at 3000 ms.
        val elapsed = timeProvider.nowMillis().toDuration(DurationUnit.MILLISECONDS) - startTimeMillis
        if (timeUntilFirstCheck == null) timeUntilFirstCheck = elapsed
        timeUntilLastCheck = elapsed
    }

    fun toReport(): AdReadinessReport =
        AdReadinessReport(readyChecks, notReadyChecks, failToShows, timeUntilFirstCheck, timeUntilLastCheck)
}
