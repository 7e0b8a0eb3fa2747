/*
 * Decides when a banner counts as viewed by polling its visible state on a timer and building up
 * time toward a threshold. startTracking launches two coroutines: one on the main dispatcher that
 * collects app foreground and background changes and sets a shared pause flag, and one on the
 * background dispatcher that reads the banner state once per interval. Each reading adds time to
 * impressionProgress, and checkImpression fires the callback once that time reaches the range
 * start. After firing, or on notifyAndReset, reset cancels both jobs, so a new startTracking call
 * is needed to track again.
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
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class BannerViewabilityImpressionTracker(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val coroutineScope: CoroutineScope,
    private val viewable: BannerVisibilityTracker,
    private val config: ViewabilityConfiguration,
    private val uuid: String,
    private val appVisibilityState: AppVisibilityState,
) : ImpressionTracker {

    /**
     * Cleared by reset. Its presence also tells notifyAndReset whether polling is still running.
     */
    private var collectorJob: Job? = null
    private var impressionCallbackJob: Job? = null
    private var impressionProgress: TimeRange? = null
    /**
     * Stored by startTracking. It is called at most once per tracking run, because reset follows
     * each call.
     */
    private var callback: ((ImpressionEvent) -> Unit)? = null

    /**
     * Atomic because pause and resume write it on the main dispatcher while the polling loop reads
     * it on the background dispatcher.
     */
    private val isPaused = AtomicBoolean(false)
    /**
     * Stays true until the first reading that differs from lastViewability.
     */
    private var isInitialState = true
    /**
     * Starts as Idle, so a first reading of Idle is not treated as a change.
     */
    private var lastViewability: BannerState = BannerState.Idle
    private val trackingState = TrackingState.Created

    override val isActive: Boolean
        get() = trackingState != TrackingState.Finished

    override fun notifyAndReset() {
        // Reports an interruption only when a state change has been seen and polling has not
        // already finished or been reset.
        if (!isInitialState && impressionCallbackJob != null) {
            callback?.invoke(ImpressionEvent.Error.Interrupted)
        }
        reset()
    }

    override fun startTracking(callback: (ImpressionEvent) -> Unit) {
        logMessage { startMessage() }

        this.callback = callback

        collectorJob = coroutineScope.launch(coroutineDispatchers.main) {
            appVisibilityState.visibility.onEach(::onAppVisibilityChanged).collect()
        }

        // The first delay means the banner's state is read only after one full interval has
        // passed.
        impressionCallbackJob = coroutineScope.launch(coroutineDispatchers.background) {
            if (!isActive) return@launch

            delay(config.interval)

            while (true) {
                // While paused, the loop keeps running but takes no readings and adds no time.
                if (!isPaused.get()) {
                    val bannerVisibilityState = viewable.track(config.minVisibleArea)

                    // Only a change of state creates a new range, which discards the time built up
                    // under the previous state. A repeated state keeps adding to the current
                    // range.
                    if (bannerVisibilityState != lastViewability) {
                        lastViewability = bannerVisibilityState
                        isInitialState = false
                        impressionProgress = when (bannerVisibilityState) {
                            BannerState.Shown -> {
                                TimeRange(
                                    start = config.viewErrorThreshold,
                                    end = config.interval
                                )
                            }

                            BannerState.Failed -> TimeRange(
                                start = config.time,
                                end = config.interval
                            )

                            // With a null range, nothing is added and checkImpression does nothing
                            // until the state changes again.
                            BannerState.Idle -> null
                        }
                    }

                    impressionProgress?.let {
                        // Adds one interval per reading. For example, with an end of 100 and a
                        // start of 1000, the tenth reading in the same state reaches 1000 and
                        // fires the impression.
                        it.lastShown += it.end
                    }

                    checkImpression()
                }

                if (!isActive) {
                    return@launch
                }

                delay(config.interval)
            }
        }
    }

    private fun onAppVisibilityChanged(appVisibleState: AppVisibility) {
        when (appVisibleState) {
            AppVisibility.Foreground -> resume()
            AppVisibility.Background -> pause()
        }
    }

    private fun checkImpression() {
        impressionProgress?.also { time ->
            if (time.lastShown >= time.start) {
                logMessage(::impressionCallbackMessage)
                callback?.invoke(buildResult())
                // Cancels this polling job from inside itself. The loop stops at the next
                // suspension point.
                reset()
            }
        }
    }

    /**
     * Reads the banner again at callback time, so the event reflects the state at that moment, not
     * the earlier reading.
     */
    private fun buildResult() = if (viewable.track(config.minVisibleArea) == BannerState.Failed) {
        ImpressionEvent.Success
    } else {
        XMediatorLogger.debug(Category.banner) { obstructionMessage() }
        ImpressionEvent.Error.Unknown
    }

    private fun reset() {
        impressionProgress?.lastShown = 0
        impressionCallbackJob?.cancel()
        impressionCallbackJob = null
        collectorJob?.cancel()
        collectorJob = null
    }

    private fun pause() {
        logMessage(::pauseMessage)

        isPaused.set(true)
        // Going to the background clears the time built up so far, so the count starts over after
        // resume.
        impressionProgress?.lastShown = 0
    }

    private fun resume() {
        logMessage(::resumeMessage)

        isPaused.set(false)
    }

    private fun logMessage(messageFactory: () -> String) {
        XMediatorLogger.debug(Category.banner) {
            prefixedLogMessage(messageFactory)
        }
    }

    private fun prefixedLogMessage(messageFactory: () -> String) =
        "($uuid) BannerViewabilityImpressionTracker: ${messageFactory()}"

    private fun startMessage() = "start tracking [config=$config]"

    private fun impressionCallbackMessage() = "Triggering impression callback()"

    private fun pauseMessage() = "pause()"

    private fun resumeMessage() = "resume()"

    private fun obstructionMessage() =
        "($uuid) BannerViewabilityImpressionTracker: Obstructed by ${(viewable as? BannerVisibilityView)?.obstructingViewInfo}"
}
