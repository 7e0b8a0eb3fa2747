/*
 * Turns a finished load result into a Waterfall batch payload. track settles the lifecycle's load
 * time and looks up stats by placement id. It passes the optional show, readiness, cached-instance
 * and winner details through unchanged, and it stamps the tracker's fixed adType on every payload.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.stats.StatsRepository2
import com.drabenex.xmediator.core.domain.tracking.AdReadinessReport
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.CachedInstance

internal class ResultTracker(
    val adType: AdType,
    private val statsRepository: StatsRepository2
) {

    suspend fun track(
        result: InternalLoadResult,
        showDetails: ShowDetails? = null,
        adReadinessReport: AdReadinessReport? = null,
        adInstanceId: String? = null,
        matchedInstance: InstanceOutcome.Success? = null,
        cachedInstances: List<CachedInstance>? = null
    ): BatchPayload.Waterfall {
        // Uses the recorded load time, or else the time elapsed so far: with startTime 1000, now
        // 1750 and no loadTime, the result is 750.
        val timeToLoad: Long = result.adLifecycle.let { lifecycle ->
            lifecycle.loadTime ?: (lifecycle.timeProvider.now() - lifecycle.startTime)
        }

        // The copy gets a rebuilt lifecycle that keeps the id, attempt and time provider but
        // carries the settled load time, so the payload no longer depends on when the clock is
        // read later.
        val lifecycleResult = result.copy(
            adLifecycle = AdLifecycle(
                lifecycleId = result.adLifecycle.lifecycleId,
                attempt = result.adLifecycle.attempt,
                timeProvider = result.adLifecycle.timeProvider,
                loadTime = timeToLoad
            )
        )

        // The adInstanceId parameter is sent as adSpace, while the payload's placementId comes from
        // the result.
        return BatchPayload.Waterfall(
            placementId = result.placementId,
            type = adType,
            result = lifecycleResult,
            stats = statsRepository.getStats(result.placementId),
            showDetails = showDetails,
            adReadinessReport = adReadinessReport,
            discardedCachedInstances = cachedInstances,
            adSpace = adInstanceId,
            winnerInstance = matchedInstance
        )
    }
}
