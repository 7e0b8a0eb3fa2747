/*
 * Spaces repeated callbacks on a ResumableTimer with growing delays that are capped at maxDelay.
 */
package com.drabenex.xmediator.core.domain.core

import kotlin.math.min

internal class BackoffScheduler(
    private val configuration: Backoff.BackoffConfiguration,
    val timer: ResumableTimer
) {
    var currentDelay = 0L

    fun scheduleNext(callback: () -> Unit) {
        // Zero means nothing has been scheduled yet; with initialDelay 1000, multiplier 2 and
        // maxDelay 5000, the delays run 1000, 2000, 4000, 5000, 5000.
        currentDelay = if (currentDelay == 0L) {
            configuration.initialDelay
        } else {
            currentDelay * configuration.multiplier.toLong()
        }
        currentDelay = min(currentDelay, configuration.maxDelay)
        timer.schedule(currentDelay, callback)
    }
}
