/*
 * Holds a reward event's data and builds its batch payload only when the notifier's tracking
 * coroutine invokes it.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class TrackEarnedRewardEvent(
    private val notifier: LoadResultNotifier,
    private val loadResult: InternalLoadResult,
    private val showDetails: ShowDetails,
    private val adInstanceId: String?
) {
    /**
     * Forwards the result, show details and instance id to payloadFactory. No readiness report or
     * cached instances are passed.
     */
    suspend operator fun invoke() = notifier.payloadFactory.track(
            result = loadResult,
            showDetails = showDetails,
            adInstanceId = adInstanceId
        )
}
