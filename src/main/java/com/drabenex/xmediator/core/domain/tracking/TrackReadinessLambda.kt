/*
 * Holds the data for an impression or impression-error payload and builds it on invoke. The
 * payload includes the readiness report and the discarded cached instances.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.CachedInstance

internal class TrackReadinessLambda(
    private val notifier: LoadResultNotifier,
    private val loadResult: InternalLoadResult,
    private val showDetails: ShowDetails,
    val adReadinessReport: AdReadinessReport?,
    private val adInstanceId: String?,
    private val cachedInstances: List<CachedInstance>
) {
    /**
     * Only launchTracking's coroutine invokes this, after the filter passes, so cachedInstances
     * was already fixed when the notifier drained the repository.
     */
    suspend operator fun invoke() = notifier.payloadFactory.track(
        result = loadResult,
        showDetails = showDetails,
        adReadinessReport = adReadinessReport,
        adInstanceId = adInstanceId,
        cachedInstances = cachedInstances
    )
}
