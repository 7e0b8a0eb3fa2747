/*
 * Holds a close event's data and builds its payload only when the notifier's tracking coroutine
 * invokes it.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class TrackShowAltLambda(
    private val notifier: LoadResultNotifier,
    private val loadResult: InternalLoadResult,
    private val showDetails: ShowDetails,
    private val adInstanceId: String?
) {
    /**
     * timeToClose and closeForced reach payloadFactory only inside showDetails, next to the result
     * and instance id.
     */
    suspend operator fun invoke() = notifier.payloadFactory.track(
        result = loadResult,
        showDetails = showDetails,
        adInstanceId = adInstanceId
    )
}
