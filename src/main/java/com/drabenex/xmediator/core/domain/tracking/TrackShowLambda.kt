/*
 * Holds a click event's data and builds its payload only when the notifier's tracking coroutine
 * invokes it.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class TrackShowLambda(
    private val notifier: LoadResultNotifier,
    private val loadResult: InternalLoadResult,
    private val showDetails: ShowDetails,
    private val adInstanceId: String?
) {
    /**
     * TrackShowAltLambda forwards the same three arguments. Only the event type the notifier
     * passes to launchTracking tells the two apart.
     */
    suspend operator fun invoke() = notifier.payloadFactory.track(
        result = loadResult,
        showDetails = showDetails,
        adInstanceId = adInstanceId
    )
}
