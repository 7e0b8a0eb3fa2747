/*
 * Decides whether a shown fullscreen ad missed its show or its close. start creates an
 * activity-based detector whose timeouts call back into this class. The events recorded through
 * detectEvent filter those callbacks: a missing show is reported only if no event arrived, and a
 * missing close only if no DISMISS arrived. release unregisters the detector, and a DISMISS or
 * FAIL_SHOW triggers it automatically.
 */
package com.drabenex.xmediator.core.domain.fullscreen.eventdetector

import android.app.Activity
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Watches a shown fullscreen ad for a missing show or close; the adapter events detected so far
 * decide whether a timeout is reported.
 */
internal class FullscreenEventDetector(
    private val logTag: String,
    private val showTimeout: Long,
    private val closeTimeout: Long,
    private val dispatchers: CoroutineDispatchers,
) {
    enum class Event { SHOW, FAIL_SHOW, CLICK, DISMISS, IMPRESSION, EARN_REWARD }

    /**
     * Never cleared in this class, so events recorded before a later start still count for it.
     */
    private val detectedEvents = mutableSetOf<Event>()
    private var activityDetector: FullscreenActivityDetector? = null

    fun start(
        activity: Activity,
        onMissingShowDetected: MissingShowCallback,
        onMissingCloseDetected: CloseDetectionCallback,
    ) {
        activityDetector = FullscreenActivityDetector(
            logTag, activity, dispatchers, showTimeout, closeTimeout, Category("FULLSCREEN-EVENTS")
        ).also {
            it.register(
                onMissingShowDetector = { if (detectedEvents.isEmpty()) onMissingShowDetected() },
                onMissingCloseDetected = { if (Event.DISMISS !in detectedEvents) onMissingCloseDetected() },
            )
        }
    }

    /** Any event proves the show; a dismiss or a failed show ends the watch. */
    fun detectEvent(event: Event) {
        detectedEvents += event
        if (event == Event.DISMISS || event == Event.FAIL_SHOW) release()
    }

    /**
     * Further calls do nothing once the field is null.
     */
    fun release() {
        activityDetector?.unregister()
        activityDetector = null
    }
}

internal typealias MissingShowCallback = () -> Unit
internal typealias CloseDetectionCallback = () -> Unit
