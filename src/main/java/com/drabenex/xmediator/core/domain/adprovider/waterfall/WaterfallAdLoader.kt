/*
 * Runs one ad waterfall, loading instances one at a time from the pending list until one succeeds
 * or the list runs out. startWaterfall must be called first: it binds the caller's coroutine
 * context, filters the instances, builds the resolver helper and timer, and suspends until
 * completeWaterfall resumes the stored continuation with the outcome. Each load reports back
 * through onSuccess, onFailure or onCancelled. These run under one semaphore and act only on the
 * callback matching the pending load; a matching failure moves on through resolveNext. Once
 * completion starts, the resolving flag sends every later callback to the waterfall timer instead.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdResultListener
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoadable
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.AppOpenLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.NativeLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.PendingLoad
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.isSameCachedInstance
import com.drabenex.xmediator.core.domain.waterfall.actions.matchesInstance
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstancesResult
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLoadable
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLogTags
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallResultListener
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallTimer
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallResolveData
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.SemaphoreExecutor
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

/**
 * Passes itself as the WaterfallResultListener to each loadable. Calling startWaterfall again
 * replaces all the run state that setupWaterfall stores.
 */
internal class WaterfallAdLoader(
    val timeProvider: TimeProvider2,
    private val uuid: String,
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val configCacheService: InstanceCache,
    private val saveAdInstance: AdResultListener,
    private val internalLoadResultFactory: WaterfallResultBuilder
) : WaterfallResultListener {

    /**
     * Created from the caller's coroutine context in startWaterfall, and every launch here uses
     * it, so a callback arriving before startWaterfall throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var placementId: String
    private lateinit var adType: AdType
    private lateinit var waterfall: Waterfall
    /**
     * Stored by startWaterfall so that completeWaterfall can hand the final result back to the
     * suspended caller.
     */
    private var continuation: SafeContinuation<WaterfallInstancesResult>? = null
    /**
     * Holds the pending instances, collected outcomes, pending load and load jobs for the current
     * run; a new helper is built by each setupWaterfall.
     */
    lateinit var waterfallResolverHelper: WaterfallResolverHelper

    // waterfall
    private var resolving: Boolean = false
    /**
     * Created per run in setupWaterfall; while it is null, the safe calls below skip timer
     * handling.
     */
    private var waterfallTimer: WaterfallTimer? = null

    // locks
    val semaphore = SemaphoreExecutor()
    /**
     * Replaced by the run's custom properties in setupWaterfall and passed to the result builder
     * in loadWaterfallResult.
     */
    private var customProperties: CustomProperties = CustomProperties()

    // ad lifecycle
    private var loadId = ""

    /**
     * Set to the ad type in parentheses by setupWaterfall; until then log lines carry an empty
     * prefix.
     */
    private var logPrefix = ""

    /**
     * Returns true from the moment completeWaterfall starts, not while instances are still being
     * tried.
     */
    fun isResolving() = resolving

    // A success after the waterfall completed only goes to the extra-time timer.
    fun stopWaterfall(success: LoadResult2.Success) {
        // Goes straight to the timer, without the semaphore or the resolving check that onSuccess
        // applies.
        waterfallTimer?.handleSuccess(success)
    }

    override fun onSuccess(result: LoadResult2.Success) {
        logInstanceSuccess(result)
        // Logging happens at once on the calling thread, while the state change runs in a
        // coroutine so it can wait for the semaphore.
        coroutineScope.launch {
            ResolveSuccessCoroutine(result)
        }
    }

    override fun onFailure(result: LoadResult2.Failure) {
        logInstanceFailure(result)
        coroutineScope.launch {
            // All callback handling shares this lock, so the resolving flag, pendingLoad and
            // results are never read and changed by two callbacks at once.
            semaphore.runExclusive("") {
                if (resolving) {
                    waterfallTimer?.handleFailure(result)
                } else {
                    // A callback advances the waterfall only if it comes from the awaited instance
                    // of this lifecycle (matched with loadId); any other failure is either ignored
                    // or only updates a recorded outcome.
                    val currentResolution = waterfallResolverHelper.pendingLoad.get()
                    val isFailingInstance = result.resolutionInfo.isSameCachedInstance(currentResolution?.resolutionInfo, loadId)
                    if (isFailingInstance) {
                        waterfallResolverHelper.onFailure(result)
                        // The job is dropped before resolveNext so that a later completeWaterfall
                        // does not cancel a load that has already ended.
                        waterfallResolverHelper.loadJobs.remove(result.resolutionInfo.adapterConfiguration.id)
                        resolveNext()
                    } else if (XMediatorToggles.softTimeoutFailureUpdatesLatency) {
                        // Finds the recorded outcome for an instance that is no longer awaited,
                        // matched on the ad space id; if none is found, nothing changes.
                        val index = waterfallResolverHelper.results.indexOfFirst {
                            result.resolutionInfo.matchesInstance(it.information, waterfallResolverHelper.adSpaceId)
                        }
                        if (index != -1) {
                            val currentResult = waterfallResolverHelper.results[index]
                            val latency = (currentResult as? InstanceOutcome.Failure)?.latency
                            // If a Failure was already recorded, its latency is kept and this late
                            // report's latency goes into responseLatency; otherwise the late
                            // latency becomes the main latency. For example, a recorded 3000 ms
                            // failure with a late report at 4500 ms keeps latency 3000 ms and sets
                            // responseLatency to 4500 ms.
                            val newFailure = if (latency != null) {
                                InstanceOutcome.Failure(
                                    information = result.resolutionInfo.toInstanceInformation(),
                                    latency = latency,
                                    error = AdapterLoadErrorMapper.map(result.adapterLoadError),
                                    responseLatency = result.latency.value.toDuration(DurationUnit.MILLISECONDS)
                                )
                            } else {
                                InstanceOutcome.Failure(
                                    information = result.resolutionInfo.toInstanceInformation(),
                                    latency = result.latency.value.toDuration(DurationUnit.MILLISECONDS),
                                    error = AdapterLoadErrorMapper.map(result.adapterLoadError),
                                    responseLatency = null
                                )
                            }
                            waterfallResolverHelper.results[index] = newFailure
                        }
                    }
                }
            }
        }
    }

    /**
     * Handled like onFailure, but with no log line, no removal from loadJobs and no latency update
     * for instances that are no longer awaited.
     */
    override fun onCancelled(result: LoadResult2.Failure) {
        coroutineScope.launch {
            semaphore.runExclusive("") {
                if (resolving) {
                    waterfallTimer?.handleFailure(result)
                } else {
                    val currentResolution = waterfallResolverHelper.pendingLoad.get()
                    val isFailingInstance = result.resolutionInfo.isSameCachedInstance(currentResolution?.resolutionInfo, loadId)
                    if (isFailingInstance) {
                        waterfallResolverHelper.onFailure(result)
                        resolveNext()
                    }
                }
            }
        }
    }

    /**
     * The first matching success while not resolving ends the waterfall; after that, successes go
     * to the timer.
     */
    private suspend fun ResolveSuccessCoroutine(result: LoadResult2.Success) {
        semaphore.runExclusive("") {
            if (resolving) {
                waterfallTimer?.handleSuccess(result)
            } else {
                val currentResolution = waterfallResolverHelper.pendingLoad.get()

                val isFailingInstance = result.resolutionInfo.isSameCachedInstance(currentResolution?.resolutionInfo, loadId)
                // A success from an instance that is no longer awaited, arriving while the
                // waterfall is still running, is dropped here.
                if (!isFailingInstance) {
                    return@runExclusive
                }

                waterfallResolverHelper.latestSuccess = result
                waterfallResolverHelper.onSuccess(result, timeProvider.now())
                // Removing the winning job before completeWaterfall keeps it out of the mass
                // cancel, so its loadable is not cancelled.
                waterfallResolverHelper.loadJobs.remove(result.resolutionInfo.adapterConfiguration.id)
                completeWaterfall()
            }
        }
    }

    private suspend fun LoadInstanceCoroutine(
        adLoadable: WaterfallLoadable,
        instance: WaterfallInstanceResolutionInfo,
        listener: WaterfallResultListener
    ) {
        // Results come back through the listener callbacks, not through a return value.
        adLoadable.load(instance, listener)
    }

    private suspend fun ResolveInstanceCoroutine(instance: WaterfallInstanceResolutionInfo) {
        loadInstance(instance)
    }

    private suspend fun CancelInstanceCoroutine(adLoadable: WaterfallLoadable) {
        adLoadable.cancel()
    }

    /**
     * invokeOnCompletion passes null after normal completion and a CancellationException when the
     * job is cancelled, for example by completeWaterfall or by the caller's scope. Only the latter
     * tells the adapter to stop, and it does so in a new coroutine because the handler cannot
     * suspend.
     */
    private fun cancelInstanceOnCancellation(adLoadable: WaterfallLoadable, it: Throwable?) {
        if (it is CancellationException) {
            coroutineScope.launch {
                CancelInstanceCoroutine(adLoadable)
            }
        }
    }

    private fun logInstanceFailure(info: LoadResult2.Failure) {
        logDebug {
            buildString {
                append("${info.resolutionInfo.adapterConfiguration.name} instance failed after ")
                append(info.latency)
                append(" ms: ")
                append(info.adapterLoadError)
            }
        }
    }

    /**
     * Produces, for example, "(idd:7) NetA instance success after 850 ms. CPM: 2.5 CreativeId:
     * c1", adding the creative id and sub network only when they are non-null.
     */
    private fun logInstanceSuccess(info: LoadResult2.Success) {
        logInfo {
            buildString {
                append(
                    "(idd:${info.resolutionInfo.adapterConfiguration.id}) ${info.resolutionInfo.adapterConfiguration.name} " +
                    "instance success after ${info.latency} ms. CPM: ${info.resolutionInfo.adapterConfiguration.ecpm}"
                )
                val creativeId = info.adapterLoadInfo.creativeId
                if (creativeId != null) {
                    append(" CreativeId: $creativeId")
                }
                val subNetwork = info.adapterLoadInfo.subNetwork
                if (subNetwork != null) {
                    append(" Sub network: $subNetwork")
                }
            }
        }
    }

    /**
     * Builds a fresh loadable for each instance and waits for its load job. It is always started
     * from a launched coroutine, so the join does not hold the semaphore.
     */
    private suspend fun loadInstance(instance: WaterfallInstanceResolutionInfo) {
        val appKey = InitRepository.getAppId()
        val activityWeakRef = WeakReference<Activity>(adapterLoaderFactory.activityProvider.provide())
        // The loader type follows the factory's ad type. A banner without a size throws
        // IllegalStateException here, before any load starts.
        val adapterLoader: AdapterLoader = when (adapterLoaderFactory.adType) {
            AdType.BANNER -> BannerLoader(
                adapterLoaderFactory.bannerSize ?: throw IllegalStateException("Banner size should not be null")
            )
            AdType.INTERSTITIAL -> InterstitialLoader()
            AdType.REWARDED -> RewardedLoader()
            AdType.APP_OPEN -> AppOpenLoader()
            AdType.NATIVE -> NativeLoader()
        }
        val loadable = AdapterLoadable(
            appKey = appKey,
            mediationProvider = adapterLoaderFactory.cachingMediationNetworkWrapperProvider,
            dispatchers = adapterLoaderFactory.dispatchers,
            application = adapterLoaderFactory.application,
            activityWeakRef = activityWeakRef,
            adapterLoader = adapterLoader,
            timeProvider = DependencyContainer.getTimeProvider(),
            mediationRepository = adapterLoaderFactory.networkMappingService,
            mediationConfig = adapterLoaderFactory.mediationAdapterUpdateService
        )
        // The instance is the one awaited from now on: only its callbacks advance the waterfall.
        waterfallResolverHelper.pendingLoad.set(PendingLoad(instance, timeProvider.now()))
        // Launched in the shared scope, so cancelling the caller of startWaterfall also cancels
        // this load.
        val job = coroutineScope.launch {
            LoadInstanceCoroutine(loadable, instance, this@WaterfallAdLoader)
        }
        job.invokeOnCompletion {
            cancelInstanceOnCancellation(loadable, it)
        }
        // Keyed by adapter configuration id, so a second load of the same id replaces the earlier
        // entry.
        waterfallResolverHelper.loadJobs[instance.adapterConfiguration.id] = job
        // Suspends until the load coroutine ends; the waterfall advances through the callbacks,
        // not through this return.
        job.join()
    }

    /**
     * Runs under the semaphore, from a matching success or from resolveNext when nothing is left.
     */
    private suspend fun completeWaterfall() {
        // Set first so that any callback handled after this point goes to the timer and cannot
        // start another instance.
        resolving = true
        // With extra time, the still-running loads continue and the timer handles their results;
        // without it, every registered job is cancelled, which triggers the adapter cancel through
        // invokeOnCompletion.
        if (XMediatorToggles.waterfallExtraTime) {
            waterfallTimer?.startExtraTime()
        } else {
            waterfallResolverHelper.loadJobs.entries.forEach {
                it.value.cancel()
            }
            waterfallResolverHelper.loadJobs.clear()
        }
        val internalConfigCache = waterfallResolverHelper.configCache
        // Evicts from the instance cache the server-bidding instances that were never tried,
        // together with the helper's already loaded results.
        internalConfigCache.evict(
            (waterfallResolverHelper.pendingInstances.toList().filter {
                it.adapterConfiguration.mode == AdapterMode.SERVER_BIDDING
            }.map {
                waterfallResolverHelper.withResolution(
                    it, when (it.adapterConfiguration.mode) {
                        AdapterMode.CLIENT_BIDDING -> InstanceStatus.CLIENT_BIDDING
                        AdapterMode.SERVER_BIDDING -> InstanceStatus.SERVER_BIDDING
                        else -> InstanceStatus.WATERFALL_RESULT
                    }
                )
            } + waterfallResolverHelper.alreadyLoadedResults).map {
                // Each entry is keyed by its ecpm and priority; for example, an instance with ecpm
                // 1.2 and priority 3 becomes InstanceValue(1.2, 3).
                CacheableConfiguration(it, InstanceValue(it.adapterConfiguration.ecpm, it.adapterConfiguration.priority))
            }.let { ArrayList(it) }
        )
        // Instances never tried are recorded as Unused, so the result lists every instance of the
        // run.
        waterfallResolverHelper.results.addAll(
            waterfallResolverHelper.pendingInstances.map {
                InstanceOutcome.Unused(it.toInstanceInformation())
            }.toList()
        )
        val latestSuccessSnapshot = waterfallResolverHelper.latestSuccess
        val instanceSuccess = latestSuccessSnapshot?.toOutcome()
        // The threshold becomes the winning ecpm, or null when there was no success.
        internalConfigCache.setThreshold(instanceSuccess?.ecpm)

        val waterfallInstanceResult = WaterfallInstancesResult(
            internalInstancesResult = waterfallResolverHelper.results.toImmutableList(),
            instanceSuccess = instanceSuccess,
            instanceSuccessResolutionInfo = latestSuccessSnapshot?.resolutionInfo,
            successAdapterResult = latestSuccessSnapshot
        )

        // Saving the ad comes before resuming the caller, so the instance is handed over before
        // startWaterfall returns.
        loadWaterfallResult(waterfallInstanceResult)

        continuation?.resume(waterfallInstanceResult)
    }

    private suspend fun loadWaterfallResult(loadResult: WaterfallInstancesResult) {
        // Nothing is saved without a successful loadable, or when the built result holds no
        // success.
        val downloader = loadResult.getSuccessLoadable() ?: return
        val internalLoadResult = internalLoadResultFactory.buildResult(
            placementId = placementId,
            type = adType,
            waterfall = waterfall,
            customProperties = customProperties,
            instances = loadResult.internalInstancesResult,
            adapterConfiguration = loadResult.instanceSuccessResolutionInfo?.adapterConfiguration
        )
        val firstSuccess = internalLoadResult.findFirstSuccess() ?: return
        saveAdInstance.onResult(WaterfallInstance(internalLoadResult, downloader, firstSuccess))
    }

    suspend fun resolveNext() {
        // A cached match for the head of the queue is preferred; otherwise the head is taken off
        // the queue. Either way, an empty queue completes the waterfall.
        val instance = waterfallResolverHelper.findCachedInstance(waterfallResolverHelper.pendingInstances.firstOrNull())
            ?: waterfallResolverHelper.pendingInstances.removeFirstOrNull()
        if (instance == null) {
            completeWaterfall()
            return
        }
        // Launched rather than awaited, so a caller holding the semaphore releases it while the
        // instance loads.
        coroutineScope.launch {
            ResolveInstanceCoroutine(instance)
        }
    }

    internal suspend fun startWaterfall(
        data: WaterfallResolveData
    ): WaterfallInstancesResult {
        // Launched children belong to the caller's job, so they are cancelled with it.
        coroutineScope = CoroutineScope(coroutineContext)
        setupWaterfall(data)
        // The continuation is stored before the first instance is started, so completeWaterfall
        // always has something to resume.
        return wrapCallback(coroutineContext) { cont: SafeContinuation<WaterfallInstancesResult> ->
            continuation = cont
            coroutineScope.launch {
                ResolveWaterfallCoroutine()
            }
        }
    }

    private suspend fun setupWaterfall(data: WaterfallResolveData) {
        val waterfall = data.waterfall
        // The filtered list replaces data.instances for the rest of the run; an empty list
        // completes at once with no success.
        val filteredInstances = filterInstancesForTesting(data.instances)
        val filteredData = WaterfallResolveData(
            waterfall = data.waterfall,
            instances = filteredInstances,
            placementId = data.placementId,
            adType = data.adType,
            customProperties = data.customProperties,
            resolutionExtraTime = data.resolutionExtraTime
        )
        waterfallResolverHelper = WaterfallResolverHelper(filteredData, configCacheService)
        waterfallTimer = WaterfallTimer(coroutineScope, data, waterfallResolverHelper, internalLoadResultFactory, saveAdInstance)
        // The lifecycle id is what isSameCachedInstance compares against, tying callbacks to this
        // run.
        this.loadId = waterfall.adLifecycle.lifecycleId
        this.customProperties = data.customProperties
        this.logPrefix = "(${data.adType.value})"
        this.waterfall = waterfall
        this.placementId = data.placementId
        this.adType = data.adType
    }

    private suspend fun ResolveWaterfallCoroutine() {
        resolveNext()
    }

    /**
     * With live testing on and a selected network name that is not blank, only instances whose
     * name equals it remain. For example, A, B, C with "B" selected leaves only B; otherwise the
     * list is returned unchanged.
     */
    private suspend fun filterInstancesForTesting(instances: List<WaterfallAdapterConfiguration>): List<WaterfallAdapterConfiguration> {
        val selectedNetworkName = if (XMediatorToggles.liveTestingEnabled) {
            val getSelectedNetworkUseCase: GetSelectedNetwork = DependencyContainer.getSelectedNetwork
            getSelectedNetworkUseCase.execute()
        } else null
        return if (selectedNetworkName.isNullOrBlank()) {
            instances
        } else {
            instances.filter { it.name == selectedNetworkName }
        }
    }

    /**
     * Yields "<prefix> (lid:<loadId>) (<uuid>) <message>"; the block is called only when this is
     * evaluated.
     */
    private fun buildLogMessage(block: () -> String) = "$logPrefix (lid:$loadId) ($uuid) ${block()}"

    /**
     * The message is built inside the logger's lambda, so buildLogMessage and the caller's block
     * run only if the logger evaluates that lambda.
     */
    private fun logDebug(block: () -> String) {
        XMediatorLogger.debug(WaterfallLogTags.tag) {
            buildLogMessage(block)
        }
    }

    private fun logInfo(block: () -> String) {
        XMediatorLogger.info(WaterfallLogTags.tag) {
            buildLogMessage(block)
        }
    }
}
