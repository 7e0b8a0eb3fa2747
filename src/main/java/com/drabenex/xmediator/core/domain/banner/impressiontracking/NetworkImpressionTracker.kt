/*
 * Turns the banner visibility flow into impression events for one banner, tagged in logs by uuid.
 * startTracking stores the callback and collects beingShownFlow in the given scope, flagging the
 * context once Shown is seen. recordNetworkImpression reports Recorded and tears down.
 * stopTracking reports a missing-impression error only if Shown was seen and the callback is still
 * set. Both teardown paths clear the callback, so a Recorded event suppresses the later error, and
 * no event fires unless startTracking ran first.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.BannerVisibility
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityTracker
import com.drabenex.xmediator.core.domain.banner.banner
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class NetworkImpressionTracker(
    coroutineScope: CoroutineScope,
    viewable: BannerVisibilityTracker,
    private val uuid: String
) : ImpressionTracker {

    private val context = TrackerContext(coroutineScope, viewable)
    private val state = TrackingState.Created
    private var callback: ( ( ImpressionEvent ) -> Unit )? = null

    override fun startTracking( onEvent: ( ImpressionEvent ) -> Unit  ) {
        logDebug { "start tracking " }
        callback = onEvent

        with( context ) {
            // A StateFlow delivers its current value on collection, so a banner already Shown at
            // start sets the flag immediately.
            job = viewable.beingShownFlow
                .onEach { visibility ->
                    if ( visibility == BannerVisibility.Shown ) {
                        // The flag is never reset, so a single Shown value is enough for
                        // stopTracking to report the error.
                        impressionRecorded = true
                    }
                }
                .launchIn(scope)
        }
    }

    override fun recordNetworkImpression() {
        logDebug { "record network impression " }

        callback?.invoke( ImpressionEvent.Recorded )
        context.job?.cancel()
        context.job = null
        callback = null
    }

    override fun stopTracking() {
        if ( context.impressionRecorded ) {
            logDebug { "record missing impression error" }
            // callback is already null here if recordNetworkImpression ran, so no error is sent
            // after a recorded impression.
            callback?.invoke( ImpressionEvent.Error.missingImpression )
        }
        context.job?.cancel()
        context.job = null
        callback = null
    }

    override val isActive: Boolean
        get() = state != TrackingState.Finished

    private inner class TrackerContext(
        val scope: CoroutineScope,
        val viewable: BannerVisibilityTracker,
    ) {
        var job: Job? = null
        var impressionRecorded = false
    }

    private fun formatLog(message: () -> String): String =
        "($uuid) BannerNetworkBasedImpressionTracker: ${message()}"

    private fun logDebug(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { formatLog(message) }
    }
}
