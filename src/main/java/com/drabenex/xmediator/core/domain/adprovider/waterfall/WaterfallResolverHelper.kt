/*
 * Keeps the mutable state of one waterfall run: the queue of instances to try, the recorded
 * outcomes, the latest success, running load jobs and at most one pending load. Loaders report
 * failures and successes through onFailure and onSuccess, which turn them into InstanceOutcome
 * entries. withResolution stamps an origin on an instance once, and findCachedInstance asks the
 * configuration cache, gated by toggles, for a cached alternative.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.xmediator.core.domain.waterfall.actions.PendingLoad
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.isSameCachedInstance
import com.drabenex.xmediator.core.domain.waterfall.actions.matchesInstance
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallResolveData
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceWaterfallOrigin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job

internal class WaterfallResolverHelper(
    waterfallResolveData: WaterfallResolveData,
    val configCache: InstanceCache,
) {
    private val waterfallId: String = waterfallResolveData.waterfall.waterfallId
    private val placementId: String = waterfallResolveData.placementId
    val adSpaceId: String = waterfallResolveData.waterfall.adLifecycle.lifecycleId

    /**
     * Built once from the input instances in their given order, each wrapped with a null origin so
     * that withResolution can stamp it later.
     */
    val pendingInstances: ArrayDeque<WaterfallInstanceResolutionInfo> =
        waterfallResolveData
            .instances
            .map { WaterfallInstanceResolutionInfo(it, null) }
            .let(::ArrayDeque)

    /**
     * Set by ResolveSuccessBlock to the origin-stamped success just before onSuccess records it.
     */
    var latestSuccess: LoadResult2.Success? = null

    val results: MutableList<InstanceOutcome> = mutableListOf()

    // Server bidding instances that failed with an "already loaded" error
    val alreadyLoadedResults: MutableList<WaterfallInstanceResolutionInfo> = mutableListOf()

    /**
     * A concurrent map, so jobs can be added and removed from different threads;
     * ResolveSuccessBlock removes the entry keyed by the succeeding adapter configuration id.
     */
    val loadJobs: ConcurrentHashMap<String, Job> = ConcurrentHashMap()

    /**
     * Holds at most one load still in flight; onSuccess either records a success from it as its
     * own outcome or reports it as skipped and clears it.
     */
    val pendingLoad: AtomicReference<PendingLoad?> = AtomicReference(null)

    /**
     * Finds a cached instance with better performance for the current instance.
     *
     * @param currentInstance The current instance being considered
     * @return The cached instance with better performance, or null if none found or caching is disabled
     */
    fun findCachedInstance(
        currentInstance: WaterfallInstanceResolutionInfo?,
    ): WaterfallInstanceResolutionInfo? {
        if (!XMediatorToggles.isInstanceCachingEnabled) return null

        // A null current instance has no mediation key, so with the X3M-only toggle on it returns
        // here; with that toggle off, the next check returns null for it.
        if (XMediatorToggles.isInstanceCachingX3MOnlyEnabled &&
            currentInstance?.adapterConfiguration?.mediationKey != MediationKey.X3M
        ) {
            return null
        }
        if (currentInstance == null) return null

        // Looks up by the current instance's eCPM and priority only, and keeps just the resolution
        // info of whatever entry comes back.
        val cachedInstance = with(currentInstance.adapterConfiguration) {
            configCache
                .acquire(
                    InstanceValue(
                        ecpm = this.ecpm,
                        priority = this.priority
                    )
                )?.resolutionInfo
        }

        XMediatorLogger.debug(Category.waterfall) { describeCacheLookup(cachedInstance, currentInstance) }

        return cachedInstance
    }

    fun withResolution(
        resolutionInfo: WaterfallInstanceResolutionInfo,
        instanceStatus: InstanceStatus,
    ): WaterfallInstanceResolutionInfo {
        // The first origin wins: an instance already stamped, for example as ALREADY_LOADED, keeps
        // that type even when a later call passes WATERFALL_RESULT.
        if (resolutionInfo.origin != null) return resolutionInfo
        return WaterfallInstanceResolutionInfo(
            adapterConfiguration = resolutionInfo.adapterConfiguration,
            origin = InstanceWaterfallOrigin(
                placementId = placementId,
                waterfallId = waterfallId,
                lifecycleId = adSpaceId,
                type = instanceStatus
            )
        )
    }

    fun onFailure(failure: LoadResult2.Failure) {
        // Only server bidding instances whose RequestFailed error is named ALREADY_LOADED are set
        // aside, and only while the toggle is on; a non-bidding instance with the same error goes
        // only into results.
        if (XMediatorToggles.isInstanceCachingAlreadyLoadedEnabled) {
            val error = failure.adapterLoadError
            if (error is AdapterLoadError.RequestFailed && error.errorName == "ALREADY_LOADED") {
                if (failure.resolutionInfo.adapterConfiguration.isServerBidding) {
                    alreadyLoadedResults.add(
                        withResolution(failure.resolutionInfo, InstanceStatus.ALREADY_LOADED)
                    )
                }
            }
        }
        // Every failure is recorded whichever branch ran above, with its latency value read as
        // milliseconds and its error mapped by AdapterLoadErrorMapper.
        results.add(
            InstanceOutcome.Failure(
                information = failure.resolutionInfo.toInstanceInformation(),
                latency = failure.latency.value.milliseconds,
                error = AdapterLoadErrorMapper.map(failure.adapterLoadError),
                responseLatency = null
            )
        )
    }

    fun onSuccess(success: LoadResult2.Success, currentTime: Long) {
        val pending = pendingLoad.get()
        // A success from the pending load itself (the same cached instance in this ad space) is
        // appended as is, and pendingLoad is left untouched.
        if (pending != null &&
            pending.resolutionInfo.isSameCachedInstance(
                success.resolutionInfo,
                adSpaceId
            )
        ) {
            results.add(success.toOutcome())
            return
        }

        // Index of the first recorded Failure for the same instance in this ad space, that is, a
        // load already reported as failed that has now returned a success.
        val matchingUnfinishedInstance = results.indices.firstOrNull { index ->
            success.resolutionInfo.matchesInstance(
                results[index].information,
                adSpaceId,
            ) &&
                results[index] is InstanceOutcome.Failure
        }
        if (matchingUnfinishedInstance == null) {
            XMediatorLogger.debug(Category.waterfall) { noCurrentInstanceMessage() }
            results.add(success.toOutcome())
        } else {
            val matchingInstance = results[matchingUnfinishedInstance] as InstanceOutcome.Failure
            // The earlier failure slot becomes a success with eCPM zeroed, subNetwork and
            // creativeId dropped, and the failure's latency kept, so the list does not grow.
            results[matchingUnfinishedInstance] = success.toOutcome().copy(
                ecpm = 0.0f,
                latency = matchingInstance.latency,
                subNetwork = null,
                creativeId = null,
            )

            val skippedPending = pendingLoad.get()
            // Any load still pending is reported as skipped; for example, a pending load started
            // at 1200 with currentTime 1500 gets a 300 ms latency.
            if (skippedPending != null) {
                results.add(
                    InstanceOutcome.Failure(
                        information = skippedPending.resolutionInfo.toInstanceInformation(),
                        latency = (currentTime - skippedPending.startTime).milliseconds,
                        error = InstanceError.Skipped("previous_instance_loaded"),
                        responseLatency = null
                    )
                )
                pendingLoad.set(null)
            }
        }
    }

    private companion object {
        private fun noCurrentInstanceMessage() = "adding success instance without current instance"

        private fun describeCacheLookup(
            cachedInstance: WaterfallInstanceResolutionInfo?,
            currentInstance: WaterfallInstanceResolutionInfo,
        ) = "Instance cache -> find: ${cachedInstance?.adapterConfiguration?.name}/${cachedInstance?.adapterConfiguration?.ecpm} better than " +
            "${currentInstance.adapterConfiguration.name}/${currentInstance.adapterConfiguration.ecpm})"
    }
}
