/*
 * Repeatedly records all capping metrics through a fixed-rate scheduler. start installs the tick
 * callback and schedules it on the IO dispatcher. Each tick then launches recordAll in the given
 * scope. stop clears the callback and halts the scheduler.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.capping
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.MetricsRecorder
import com.drabenex.xmediator.core.domain.segmentation.stats.util.StatsUpdateScheduler
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

internal class SnapshotUpdater(
    private val snapshotter: MetricsRecorder,
    private val scope: CoroutineScope,
    private val appVisibilityState: AppVisibilityState,
    private val executorService: StatsUpdateScheduler,
    private val dispatchers: CoroutineDispatchers
) {
    private var interval = 10.seconds
    private var updateJob: Job? = null

    /**
     * Calling start without an argument reuses the last interval given, which starts at ten
     * seconds, so a restart keeps the same cadence.
     */
    fun start(interval: Duration = this.interval) {
        this.interval = interval
        XMediatorLogger.debug(Category.capping) { "Starting snapshot updater" }
        executorService.onUpdate = { onTick(it) }
        scope.launch(dispatchers.io) {
            // Sub-millisecond parts are truncated, so 1.5 seconds becomes 1500 milliseconds.
            executorService.scheduleAtFixedRate(interval.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        }
    }

    fun stop() {
        XMediatorLogger.debug(Category.capping) { "Stopping snapshot updater" }
        executorService.onUpdate = null
        executorService.stopUpdateJob()
    }

    /**
     * The tick value is ignored. Each tick starts its own coroutine, so a slow recordAll does not
     * hold up the scheduler and recordings can overlap.
     */
    private fun onTick(tick: Long) {
        scope.launch(dispatchers.io) {
            snapshotter.recordAll()
        }
    }
}
