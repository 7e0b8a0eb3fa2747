/*
 * Watches one activity's lifecycle to flag fullscreen events that never arrived. Registering
 * starts a show timer that invokes the missing-show callback unless the activity pauses first, and
 * a pause followed by a resume starts a close timer that invokes the missing-close callback.
 * Timers run as coroutines on the I/O dispatcher and switch to the main dispatcher to log and
 * invoke callbacks. The lifecycle callbacks and register/unregister share the activity reference,
 * callbacks, paused flag and jobs, so register must come first.
 */
package com.drabenex.xmediator.core.domain.fullscreen.eventdetector

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.LoadPerceivedStopWatch
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FullscreenActivityDetector(
    private val tag: String,
    private val activity: Activity,
    private val dispatchers: CoroutineDispatchers,
    private val showDelayMs: Long,
    private val closeDelayMs: Long,
    private val logCategory: Category,
) : Application.ActivityLifecycleCallbacks {

    companion object {
        // How far past the configured delay a check may run before it is logged as a warning
        private const val MISSING_EVENT_MARGIN_MS = 1500L
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // Only a resume of the registered activity that follows a pause counts; clearing the
        // paused flag below means a later resume needs a fresh pause before it restarts the timer.
        if (activity == activityRef?.get() && paused) {
            XMediatorLogger.info(logCategory) { "$tag onActivityResumed (was paused) for ${activity.javaClass.simpleName}" }

            closeStopWatch.startOrRestart()
            val checkDelayStopWatch = LoadPerceivedStopWatch().startOrRestart()
            val onResumeStopWatch = LoadPerceivedStopWatch().startOrRestart()

            // Cancelling any earlier close timer leaves one pending close check per pause-resume
            // cycle.
            closeJob?.cancel()
            closeJob = null
            paused = false

            closeJob = this.scope.launch {
                // The stopwatch was just restarted, so this waits almost the full close delay:
                // 3000 ms configured and 4 ms elapsed gives 2996 ms. A non-positive value returns
                // at once.
                delay(closeDelayMs - closeStopWatch.millis())
                ensureActive()
                val onResumeMs = onResumeStopWatch.millis()

                // Logging and the callback run on the main dispatcher.
                withContext(dispatchers.main) {
                    checkDelay(checkDelayStopWatch, onResumeMs, closeDelayMs, "close")
                    closeCallback?.invoke()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity == activityRef?.get()) {
            // A pause before the show delay ends cancels the pending show check, so the
            // missing-show callback is not invoked. Any close timer keeps running.
            showJob?.cancel()
            showJob = null
            paused = true

            XMediatorLogger.info(logCategory) { "$tag onPause for ${activity.javaClass.simpleName}" }
        }
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * SupervisorJob keeps one failing timer from cancelling the scope for the other.
     */
    private val scope = CoroutineScope(dispatchers.io + SupervisorJob())

    /**
     * Held weakly so this detector does not keep the activity alive. Lifecycle events are matched
     * against it.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var closeCallback: CloseDetectionCallback? = null
    private var showCallback: MissingShowCallback? = null
    private var showJob: Job? = null
    private var paused: Boolean = false
    private var closeJob: Job? = null
    private var registered = false

    private val showStopWatch = LoadPerceivedStopWatch()
    private val closeStopWatch = LoadPerceivedStopWatch()

    fun register(
        onMissingShowDetector: MissingShowCallback,
        onMissingCloseDetected: CloseDetectionCallback,
    ) {
        // Callbacks and the reference are replaced on every call, but the show timer starts only
        // on the first registration after construction or unregister.
        activityRef = WeakReference(activity)
        closeCallback = onMissingCloseDetected
        showCallback = onMissingShowDetector

        try {
            if (!registered){
                // Removing first keeps the application from holding this listener twice.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                activity.application.registerActivityLifecycleCallbacks(this)
                registered = true
                XMediatorLogger.info(logCategory) { "$tag Registered for ${activity.javaClass.simpleName} with close delay $closeDelayMs and show delay $showDelayMs" }

                showStopWatch.startOrRestart()
                val checkDelayStopWatch = LoadPerceivedStopWatch().startOrRestart()
                val onCreateStopWatch = LoadPerceivedStopWatch().startOrRestart()

                showJob?.cancel()
                showJob = null

                showJob = scope.launch {
                    delay(showDelayMs - showStopWatch.millis())
                    ensureActive()
                    val onCreateMs = onCreateStopWatch.millis()
                    withContext(dispatchers.main) {
                        checkDelay(checkDelayStopWatch, onCreateMs, showDelayMs, "show")
                        showCallback?.invoke()
                    }
                }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(logCategory) { "$tag Failed to register: ${e.stackTraceToString()}" }
        }
    }

    fun unregister() {
        try {
            if (registered){
                activityRef?.get()?.application?.unregisterActivityLifecycleCallbacks(this)
                registered = false
                XMediatorLogger.debug(logCategory) { "$tag Unregistered" }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(logCategory) { "$tag Failed to unregister: ${e.stackTraceToString()}" }
        }
        // Cleared even when removal failed, so pending timers then invoke no callback and
        // lifecycle events match no activity.
        activityRef = null
        closeCallback = null
        showCallback = null
    }

    /**
     * delayedMs is read right after the delay ends, before switching dispatchers, while stopWatch
     * is read here on the main thread. The gap between the two shows dispatch latency.
     */
    private fun checkDelay(
        stopWatch: LoadPerceivedStopWatch,
        delayedMs: Long,
        expectedDelayMs: Long,
        event: String
    ) {
        val onEventMs = stopWatch.millis()
        // Warns only when the check ran more than the margin past the expected delay. With 3000 ms
        // expected, 4600 ms elapsed is 1600 ms over and warns, while 4500 ms logs at debug.
        if (onEventMs - expectedDelayMs > MISSING_EVENT_MARGIN_MS) {
            XMediatorLogger.warning(logCategory) { "$tag Missing $event detected after ${onEventMs}ms (configured: ${expectedDelayMs}ms, actually delayed: ${delayedMs})" }
        } else {
            XMediatorLogger.debug(logCategory) { "$tag Missing $event detected after ${onEventMs}ms (actually delayed: ${delayedMs})" }
        }
    }
}
