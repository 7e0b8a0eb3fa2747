/*
 * Holds an ad's close callback until the impression has been tracked, plus the earned reward for
 * rewarded ads, or until a 250 ms timeout runs out. onLifecycleEvent collects events and onClose
 * stores the close action; whichever of them completes the required set first calls reset. reset
 * runs the held action once and clears the received events. The timeout runs on a background scope
 * and switches to the main dispatcher before it lets the close through. release drops the held
 * action and cancels that scope, so no later timeout can launch.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.domain.tracking.TrackingEventType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CloseEventGate(
    private val adType: AdType,
    private val dispatchers: CoroutineDispatchers
) {
    private val scope: CoroutineScope = CoroutineScope(dispatchers.background + SupervisorJob())
    private var pendingAction: (() -> Unit)? = null
    private var timeoutJob: Job? = null
    private val eventTimeout = 250L
    private val logTag = Category("EVENT-SYNC")
    private val requiredEvents: Set<TrackingEventType> = if (adType == AdType.REWARDED) {
        setOf(TrackingEventType.Impression, TrackingEventType.EarnedReward)
    } else {
        setOf(TrackingEventType.Impression)
    }
    /**
     * Events seen since the last reset; a repeated event counts only once.
     */
    private val receivedEvents = mutableSetOf<TrackingEventType>()

    fun reset() {
        timeoutJob?.cancel()
        timeoutJob = null
        // The action is taken out before it runs, so it runs at most once per hold even if reset
        // is called again.
        val action = pendingAction
        pendingAction = null
        action?.invoke()
        // Events are cleared after the action runs, so the next close waits for a fresh set.
        receivedEvents.clear()
    }

    // Records a tracking event; a held close goes through once every required event has arrived.
    fun onLifecycleEvent(event: TrackingEventType) {
        receivedEvents += event
        if (pendingAction != null && receivedEvents.containsAll(requiredEvents)) reset()
    }

    // Drops a held close without running it and stops the timeout.
    fun release() {
        pendingAction = null
        scope.cancel()
    }

    fun onClose(outcome: InstanceOutcome.Success?, action: () -> Unit) {
        // A second close while one is already held is ignored.
        if (pendingAction != null) return
        pendingAction = action

        // Events that arrive before the close still count; for example, an impression followed by
        // the close of an interstitial releases the close at once.
        if (requiredEvents.isEmpty() || receivedEvents.containsAll(requiredEvents)) {
            reset()
            return
        }
        if (eventTimeout > 0) {
            XMediatorLogger.warning(logTag) { closeMessage(outcome) }
            // Only one timeout is pending at a time.
            timeoutJob?.cancel()
            // Give the missing events a short grace period before forcing the close
            timeoutJob = scope.launch {
                delay(eventTimeout)
                XMediatorLogger.warning(logTag) { TimeoutWatcher.timeoutMessage(outcome, adType) }
                // reset runs on main here, so a close released by the timeout runs its action on
                // the main dispatcher, while an event-driven release runs on the caller's thread.
                withContext(dispatchers.main) {
                    reset()
                }
            }
        } else {
            reset()
        }
    }

    private companion object {

        /**
         * Gives an empty string for a null outcome, so the message ends after its fixed text.
         */
        fun eventDetails(
            outcome: InstanceOutcome.Success?
        ): String {
            return outcome?.let {
                "- Mediation: ${outcome.mapping.mediation} - " +
                        "Ad network: ${outcome.resolvedNetwork()} - " +
                        "Instance id : ${outcome.information.id}"
            }.orEmpty()
        }
    }

    private object TimeoutWatcher {

        fun timeoutMessage(
            outcome: InstanceOutcome.Success?,
            adType: AdType,
        ): String = buildString {
            append("(")
            append(adType.value)
            append(") ")
            append("Close is emitted without all required events ")
            append(eventDetails(outcome))
        }
    }

    private fun closeMessage(outcome: InstanceOutcome.Success?): String = buildString {
        append("(")
        append(adType.value)
        append(") ")
        append("Close received before required events ")
        append(eventDetails(outcome))
    }
}
