/*
 * Decides when a banner counts as an impression by polling its visibility tracker on a background
 * coroutine and reporting a single ImpressionEvent through a callback. startTracking must run
 * first: it stores the tracker, configuration and callback, then starts a poll loop and a
 * main-thread collector of app visibility that pauses and resumes that loop. Each poll maps the
 * tracked BannerState to a timer, adds time to it, and fires once enough has built up. Firing
 * re-tracks the banner to choose Success or Error, then cancels both coroutines.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerState
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityTracker
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityView
import com.drabenex.xmediator.core.domain.banner.TimeRange
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.domain.banner.banner
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal class ImpressionTracker2(
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val uuid: String
) {
    private val taskName = "Impression tracker"
    private val appVisibilityState = AppVisibilityState()

    /**
     * Atomic because the main-dispatcher visibility collector writes it while the background poll
     * loop reads it.
     */
    private val paused = AtomicBoolean(false)
    /**
     * Last state the poll loop saw. Starting at Idle means an initial Idle result changes nothing
     * and leaves the timer null.
     */
    private var obstructionState: BannerState = BannerState.Idle
    private var awaitingFirstState: Boolean = true

    /**
     * Null while the state is Idle; otherwise lastShown builds up across polls until it reaches
     * start.
     */
    private var impressionTimer: TimeRange? = null
    private var pollJob: Job? = null
    private var visibilityJob: Job? = null
    private var viewable: BannerVisibilityTracker? = null

    private var trackingConfig: ViewabilityConfiguration? = null
    private var callback: ((ImpressionEvent) -> Unit)? = null

    fun startTracking(
        viewable: BannerVisibilityTracker,
        config: ViewabilityConfiguration,
        callback: (ImpressionEvent) -> Unit
    ) {
        logDebug { "startTracking [config=$config]" }

        this.viewable = viewable
        this.trackingConfig = config

        this.callback = callback

        visibilityJob = coroutineScope.launch(coroutineDispatchers.main) {
            appVisibilityState.visibility.onEach { visibility -> onVisibilityChanged(visibility == AppVisibility.Foreground) }.collect()
        }

        pollJob = coroutineScope.launch(coroutineDispatchers.background) {
            while (isActive) {
                delay(config.interval)
                // While paused, the loop still waits each interval but skips tracking and leaves
                // the timer unchanged.
                if (!paused.get()) {
                    val obstructionState = this@ImpressionTracker2.viewable?.track(trackingConfig!!.minVisibleArea)
                    // A null result, as when no tracker is set, keeps the current state and timer.
                    // Only a change of state replaces the timer, which restarts the time built up
                    // so far.
                    if (obstructionState != null && obstructionState != this@ImpressionTracker2.obstructionState) {
                        this@ImpressionTracker2.obstructionState = obstructionState
                        awaitingFirstState = false
                        // Shown waits on viewErrorThreshold and Failed waits on time, and each
                        // timer is also given the poll interval.
                        impressionTimer = when (obstructionState) {
                            BannerState.Shown -> TimeRange(trackingConfig!!.viewErrorThreshold, trackingConfig!!.interval)
                            BannerState.Failed -> TimeRange(trackingConfig!!.time, trackingConfig!!.interval)
                            BannerState.Idle -> null
                        }
                    }
                    // Runs on every unpaused poll, including the one that just set the timer. For
                    // example, with start 1000, end 250 and lastShown starting at zero, the fourth
                    // such poll reaches 1000 and fires.
                    impressionTimer?.let { timer -> timer.lastShown += timer.end }
                    triggerImpression()
                }
            }
        }
    }

    fun pause() {
        logDebug { "pause()" }
        paused.set(true)
        // Going to the background discards the time built up so far, so the wait starts over after
        // resume.
        impressionTimer?.lastShown = 0L
    }

    fun resume() {
        logDebug { "resume()" }
        paused.set(false)
    }

    /**
     * Only the coroutines end; the state and timer keep their values.
     */
    fun stop() {
        logDebug { "stop()" }
        pollJob?.cancel()
        pollJob = null
        visibilityJob?.cancel()
        visibilityJob = null
    }

    // Pauses tracking while the app is not visible
    private fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) resume() else pause()
    }

    private fun triggerImpression() {
        impressionTimer?.takeIf { it.lastShown >= it.start }?.let {
            logDebug { "Triggering impression callback()" }
            callback?.invoke(evaluateImpression())
            impressionTimer?.lastShown = 0L
            // Cancelling its own job from inside the poll loop makes the next isActive check
            // false, so the loop ends after this callback.
            pollJob?.cancel()
            pollJob = null
            visibilityJob?.cancel()
            visibilityJob = null
        }
    }

    /**
     * The banner is tracked again at the moment of reporting. Any result other than Failed,
     * including Idle, is reported as an error.
     */
    private fun evaluateImpression(): ImpressionEvent =
        if (viewable?.track(trackingConfig!!.minVisibleArea) == BannerState.Failed) {
            ImpressionEvent.Success
        } else {
            XMediatorLogger.debug(Category.banner) {
                "($uuid) $taskName: Obstructed by ${(viewable as? BannerVisibilityView)?.obstructingViewInfo}"
            }
            ImpressionEvent.Error.Unknown
        }

    /**
     * Prefixes each message with this tracker's uuid and task name.
     */
    private fun logDebug(logMessage: () -> String) {
        XMediatorLogger.debug(Category.banner) {
            "($uuid) $taskName: ${logMessage()}"
        }
    }
}
