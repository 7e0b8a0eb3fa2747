/*
 * Suspends a caller until a fullscreen ad lands in either the rewarded or the interstitial cache,
 * then hands it back as a load result. getAd registers one observer on both caches and launches a
 * load request on the rewarded filler. The first addition seen by either cache resumes the call,
 * and the observer then detaches from both caches. When the delivered ad later reports a close, a
 * coroutine in the repository's own scope picks the filler matching the ad's recorded type and
 * cancels its load for that placement. fill only drives the rewarded filler, while close notifies
 * both fillers.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.logDebug
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.wrapCallback
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A repository that could have Fullscreen ads cached for both Rewarded and Interstitial objects.
 * This class is able to provide any of them indifferently.
 */
internal class InterchangeableAdRepository(
    coroutineDispatchers: CoroutineDispatchers,
    private val rewardedCacheService: AdCacheService,
    private val interstitialCacheService: AdCacheService,
    private val rewardedFillerService: FillerService,
    private val interstitialFillerService: FillerService,
    private val interchangeableFullscreenPromiseFactory: InterchangeableFullscreenFactory,
    adCacheType: AdTypeKey
) : AdRepository {

    /**
     * Prefix for every debug line, pairing the cache key with a fixed label so this repository's
     * output can be told apart from others of the same key.
     */
    private val logTag = "$adCacheType(interchangeable-adRepository)"

    /**
     * The SupervisorJob keeps one failed launched coroutine from cancelling the scope or its
     * siblings, and all launched work runs on the background dispatcher rather than the caller's
     * context.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.background)

    /**
     * Provides the first Rewarded or Interstitial ad that is added to either cache.
     */
    override suspend fun getAd(adRequest: AdRequest): Either<WaterfallResult, LoadResult3> =
        wrapCallback(coroutineContext) { continuation ->
            logTag.logDebug { "getAd: $adRequest" }

            // A fresh observer is made per getAd call; the first lambda becomes the promise's
            // close handler, the second resumes this suspended call with the delivered ad.
            val cacheObserver = InterchangeableCacheObserver(rewardedCacheService, interstitialCacheService, interchangeableFullscreenPromiseFactory,
                { cacheableAd ->
                    scope.launch {
                        cacheableAd.refreshLoadInfo()
                        // The branch uses the type read after the refresh, so the cancellation
                        // goes to the filler of the cache that actually served the ad, which may
                        // differ from the rewarded type requested.
                        when (cacheableAd.loadResult.adType) {
                            AdType.REWARDED -> {
                                cacheableAd.refreshLoadInfo()
                                rewardedFillerService.onLoadCancelled(cacheableAd.loadResult.placementId)
                            }
                            AdType.INTERSTITIAL -> {
                                cacheableAd.refreshLoadInfo()
                                interstitialFillerService.onLoadCancelled(cacheableAd.loadResult.placementId)
                            }
                            else -> logTag.logDebug {
                                cacheableAd.refreshLoadInfo()
                                "Unexpected ad type in onClosed: ${cacheableAd.loadResult.adType}"
                            }
                        }
                    }
                },
                {
                    // Reached at most once per call, because the observer's notified flag lets
                    // only the first onAdded through.
                    continuation.resume(success(it))
                }
            )

            // The observer is on both caches before any load is requested, so an ad added quickly
            // by either cache is not missed.
            rewardedCacheService.addObserver(cacheObserver)
            interstitialCacheService.addObserver(cacheObserver)
            // Only the rewarded filler is asked to load here; the interstitial cache is observed
            // but receives no request from this method.
            scope.launch {
                rewardedFillerService.onLoadRequested(adRequest.placementId)
            }
        }

    /**
     * Fills the Rewarded cache.
     */
    override suspend fun fill(fillRequest: AdFillRequest) =
        rewardedFillerService.startFiller(fillRequest)

    /**
     * Refills both the Rewarded and the Interstitial caches after an ad is closed.
     */
    override suspend fun close(adName: String) {
        // The same name goes to both fillers, whichever ad type was shown.
        logTag.logDebug { "#onClose $adName" }
        rewardedFillerService.onLoadCancelled(adName)
        interstitialFillerService.onLoadCancelled(adName)
    }

    private class InterchangeableCacheObserver(
        private val rewardedCacheService: AdCacheService,
        private val interstitialCacheService: AdCacheService,
        private val interchangeableFullscreenPromiseFactory: InterchangeableFullscreenFactory,
        private val onClosed: (WaterfallInstance) -> Unit,
        private val callback: (LoadResult3) -> Unit
    ) : AdCacheService.AdCacheObserver {

        /**
         * One-shot guard shared by calls that may arrive on different threads.
         */
        private val notified = AtomicBoolean(false)

        /**
         * Notifies the caller the first time an Ad is added to any cache.
         *
         * Depending on the timing, onAdded() could be called more than once, but only the
         * first one is provided, and then the cache observers are released.
         *
         * This method is thread safe.
         */
        override fun onAdded(added: WaterfallInstance.Summary) {

            // getAndSet flips the flag atomically, so if both caches report at once only the first
            // caller reads false and later calls do nothing.
            if (!notified.getAndSet(true)) {
                val promise = InterchangeablePromise(
                    rewardedCacheService,
                    interstitialCacheService,
                    onClosed,
                    interchangeableFullscreenPromiseFactory.createPromise(added).internalLoadResult
                )

                // Detaching before the callback stops further additions from reaching this
                // observer after the ad has been delivered.
                rewardedCacheService.removeObserver(this)
                interstitialCacheService.removeObserver(this)

                callback(promise)
            }
        }

        override fun toString() = "InterchangeableCacheObserver"
    }
}
