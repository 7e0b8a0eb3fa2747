/*
 * Keeps an ad cache filled by running a waterfall of placement loads and retrying on a timer when
 * no load is due. startFiller swaps in a waterfall built from the fill request, and fillWaterfall
 * asks that waterfall which placement ids to load next. Each id is loaded in its own coroutine,
 * and the result feeds back into the waterfall. Cache observer events, load results and fired
 * retries all change the waterfall only inside the shared semaphore, and most of them end by
 * calling fillWaterfall again.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.SemaphoreExecutor
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.ConcurrencyConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.info
import com.drabenex.xmediator.core.domain.adprovider.waterfall.PlacementLoader
import com.drabenex.xmediator.core.domain.buffer.utils.createRetryService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeSpan
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit

internal class AdRepository4(
    adCacheType: AdTypeKey,
    private val adPlacementResolver: PlacementLoader,
    private val adPlacementProviderFactory: AdLoaderFactory,
    coroutineDispatchers: CoroutineDispatchers,
    adCacheService: AdCacheService
) : FillerService, AdCacheService.AdCacheObserver {
    /**
     * Holds at most the one pending retry that fillWaterfall cancels at the start of every pass.
     */
    private val retryService = createRetryService(coroutineDispatchers, adCacheType)
    private val semaphore = SemaphoreExecutor()
    /**
     * Log tag for this filler, built from the cache type.
     */
    internal val fillerTag = "$adCacheType(filler)"
    /**
     * Until startFiller runs, the waterfall comes from a request with empty lists and zero cache
     * and concurrency settings; startFiller replaces it.
     */
    internal var waterfall =
        adPlacementProviderFactory.newLoader(
            AdFillRequest(
                emptyList(),
                emptyList(),
                CacheConfiguration(0, 0),
                RetryConfig(
                    1000L,
                    2,
                    2
                ),
                ConcurrencyConfiguration(0),
                adCacheType
            )
        )
    /**
     * SupervisorJob lets one failed load coroutine end without cancelling its siblings or the
     * scope.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + coroutineDispatchers.io)

    init {
        // Registration happens during construction, so cache events that arrive before startFiller
        // act on the waterfall built from the empty request.
        adCacheService.addObserver(this)
    }

    override suspend fun startFiller(request: AdFillRequest) {
        info(fillerTag) { "start filler with $request" }
        // The new waterfall is assigned outside the semaphore, before the refresh takes it.
        waterfall = adPlacementProviderFactory.newLoader(request)
        semaphore.runExclusive("") { RefreshCacheLambda(this)() }
    }

    // Cancels pending retries, then launches the next loads or schedules a retry when none are due.
    internal suspend fun fillWaterfall() {
        retryService.cancel()
        val ids = waterfall.refill()
        if (ids != null) {
            ids.forEach { id ->
                scope.launch {
                    // A null result means the load succeeded
                    val error = (adPlacementResolver.loadPlacement(AdRequest(id, CustomProperties())) as? Either.Error<WaterfallResult>)?.error
                    // Results are applied under semaphore, so concurrent completions and cache
                    // events update the waterfall one at a time.
                    semaphore.runExclusive("") {
                        if (error == null) onLoadSuccess(id) else onLoadFailure(id, error)
                    }
                }
            }
        } else {
            scheduleNextRetry()
        }
    }

    suspend fun scheduleNextRetry() {
        // A null delay schedules nothing, and the pending retry was already cancelled, so filling
        // stops until a cache event or a load result arrives.
        waterfall.nextRetryDelay()?.let {
            scheduleRetry(it)
        }
    }

    suspend fun scheduleRetry(delay: TimeSpan) {
        // A delay of 1500 ms is logged as "1.50s" followed by the word seconds.
        info(fillerTag) { "waiting to retry ${delay.value.milliseconds.toString(DurationUnit.SECONDS, 2)} seconds" }
        // A fired retry takes semaphore, so it is serialized with load results and with cache
        // events.
        retryService.load(delay.value) { semaphore.runExclusive("") { fillWaterfall() } }
    }

    override fun onRemoved(removed: WaterfallInstance.Summary) {
        // onRemoved is not a suspend function, so it launches a coroutine in order to take the
        // semaphore.
        scope.launch {
            semaphore.runExclusive("") {
                val cache = waterfall
                // Clears the waterfall's state for the removed ad's placement id before the next
                // fill pass.
                cache.resetState(removed.internalLoadResult.placementId)
                fillWaterfall()
            }
        }
    }

    /**
     * Each load request is recorded in the waterfall and then followed by a new fill pass under
     * the same lock.
     */
    override suspend fun onLoadRequested(request: String) {
        semaphore.runExclusive("") {
            waterfall.onLoadRequested(request)
            fillWaterfall()
        }
    }

    override suspend fun onLoadCancelled(request: String) {
        semaphore.runExclusive("") {
            waterfall.onLoadCancelled(request)
            fillWaterfall()
        }
    }

    suspend fun onLoadSuccess(id: String) {
        info(fillerTag) { "load success $id" }
        // A success only updates the waterfall and starts no new pass, while a failure triggers a
        // refill at once.
        waterfall.onLoadSuccess(id)
    }

    suspend fun onLoadFailure(adId: String, result: WaterfallResult) {
        info(fillerTag) { "load failure $adId with error $result" }
        waterfall.onLoadFailure(adId, result)
        fillWaterfall()
    }
}
