/*
 * Drives periodic stats updates from a single background coroutine launched in the caller's scope.
 * The scope's lifetime therefore also bounds the loop.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.util

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/** Calls onUpdate with the current time (ms) once per period until stopUpdateJob; a new schedule replaces the old one. */
class StatsUpdateScheduler(
    private val scope: CoroutineScope,
    private val dispatchers: CoroutineDispatchers,
) {
    /**
     * Volatile because it may be set from any thread and is read in the background loop. A null
     * value skips that tick without stopping the loop.
     */
    @Volatile
    var onUpdate: ((Long) -> Unit)? = null
    private var job: Job? = null

    @Synchronized
    fun scheduleAtFixedRate(period: Long, unit: TimeUnit) {
        // Cancelling the previous job first keeps at most one loop alive. Synchronized stops two
        // concurrent calls from both launching.
        job?.cancel()
        job = scope.launch(dispatchers.background) {
            while (isActive) {
                // The first call comes a full period after scheduling, not immediately;
                // cancellation ends the loop at this delay.
                delay(unit.toMillis(period))
                onUpdate?.invoke(System.currentTimeMillis())
            }
        }
    }

    @Synchronized
    fun stopUpdateJob() {
        job?.cancel()
        job = null
    }
}
