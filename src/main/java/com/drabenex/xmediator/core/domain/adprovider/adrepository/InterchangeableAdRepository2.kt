/*
 * Serves fullscreen ad requests by registering one observer on both the rewarded and interstitial
 * caches and then asking the primary filler to load for the requested placement. The first summary
 * either cache reports goes to the factory's selectAd, and an InterchangeablePromise2 is built
 * from the chosen summary's load result. The observer then unregisters from both caches and
 * resumes the suspended getAd caller with that promise as a success. Closing a placement or a
 * cached ad cancels loads on the rewarded and interstitial fillers, while fill reaches only the
 * primary filler.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.consent.infrastructure.MessageFormatter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext

internal class InterchangeableAdRepository2(
    coroutineDispatchers: CoroutineDispatchers,
    private val rewardedCacheService: AdCacheService,
    private val interstitialCacheService: AdCacheService,
    private val primaryFillerService: FillerService,
    private val rewardedFillerService: FillerService,
    private val interstitialFillerService: FillerService,
    private val interchangeableFullscreenPromiseFactory: InterchangeableFullscreenFactory2,
    primaryAdCacheType: AdTypeKey,
) : AdRepository {
    /**
     * Log tag shared by every debug message of this repository, built from the primary cache type
     * plus a fixed suffix.
     */
    private val cacheTypeTag = "$primaryAdCacheType(interchangeable-adRepository)"

    /**
     * The SupervisorJob keeps a failure in one launched load or close task from cancelling the
     * scope or the other tasks.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + (coroutineDispatchers.background))

    /**
     * The block receives a SafeContinuation; in this class it is resumed only through
     * resumeWithResult, after the observer fires.
     */
    override suspend fun getAd(request: AdRequest) : Either<WaterfallResult, LoadResult3> = wrapCallback(coroutineContext) {
        registerObserversAndFill(request = request, continuation = it)
    }

    /**
     * Initiates a fill request for the fullscreen cache service specified by the [fillRequest].
     *
     * @param fillRequest [AdFillRequest] object containing information about the request to fill the ad cache.
     */
    override suspend fun fill(fillRequest: AdFillRequest) {
        // Only the primary filler is started here; the rewarded and interstitial fillers are only
        // ever cancelled by this class.
        primaryFillerService.startFiller(fillRequest)
    }

    override suspend fun close(placementId: String) {
        // Both secondary fillers get the cancellation whatever ad type was shown; the primary
        // filler is not notified.
        AdRepoLogger.debug(cacheTypeTag) { onCloseMessage(placementId) }
        rewardedFillerService.onLoadCancelled(placementId)
        interstitialFillerService.onLoadCancelled(placementId)
    }

    /**
     * Each getAd call gets its own observer and continuation, so concurrent requests are resumed
     * independently.
     */
    private fun registerObserversAndFill(request: AdRequest, continuation: SafeContinuation<Either<WaterfallResult, LoadResult3>>) {
        AdRepoLogger.debug(cacheTypeTag) { getAdMessage(request) }
        val observer = InterchangeableCacheObserver(
            rewardedCacheService = rewardedCacheService,
            interstitialCacheService = interstitialCacheService,
            interchangeableFullscreenPromiseFactory = interchangeableFullscreenPromiseFactory,
            onClosed = ::onAdClosed,
            callback = { resumeWithResult(continuation, it) }
        )
        // The same observer listens to both caches, so an add in either one can complete the
        // request.
        rewardedCacheService.addObserver(observer)
        interstitialCacheService.addObserver(observer)
        // Observers are registered before the load starts, so a summary added as a result of this
        // load cannot arrive unobserved.
        scope.launch {
            primaryFillerService.onLoadRequested(request.placementId)
        }
    }

    /**
     * Passed to the promise as onClosed; the work runs later on the background scope, not on the
     * caller's thread.
     */
    private fun onAdClosed(cacheableAd: WaterfallInstance) {
        scope.launch {
            cacheableAd.refreshLoadInfo()
            // The ad type of the instance's load result picks which filler is cancelled for its
            // placement; any other type is only logged.
            when (cacheableAd.loadResult.adType) {
                AdType.REWARDED -> {
                    cacheableAd.refreshLoadInfo()
                    rewardedFillerService.onLoadCancelled(cacheableAd.loadResult.placementId)
                }
                AdType.INTERSTITIAL -> {
                    cacheableAd.refreshLoadInfo()
                    interstitialFillerService.onLoadCancelled(cacheableAd.loadResult.placementId)
                }
                else -> AdRepoLogger.debug(cacheTypeTag) { unexpectedAdTypeMessage(cacheableAd) }
            }
        }
    }

    /**
     * Results are always wrapped as success, so no WaterfallResult failure is produced by this
     * class.
     */
    private fun resumeWithResult(continuation: SafeContinuation<Either<WaterfallResult, LoadResult3>>, result: LoadResult3) {
        continuation.resume(success(result))
    }

    private fun getAdMessage(request: AdRequest) = "getAd: $request"
    private fun onCloseMessage(placementId: String) = MessageFormatter.format("#onClose ", placementId)
    private fun unexpectedAdTypeMessage(cacheableAd: WaterfallInstance): String {
        cacheableAd.refreshLoadInfo()
        return "Unexpected ad type in onClosed: ${cacheableAd.loadResult.adType}"
    }

    /**
     * One-shot cache observer that turns the first added summary into a promise and hands it to
     * the callback.
     */
    class InterchangeableCacheObserver(
        private val rewardedCacheService: AdCacheService,
        private val interstitialCacheService: AdCacheService,
        private val interchangeableFullscreenPromiseFactory: InterchangeableFullscreenFactory2,
        private val onClosed: (WaterfallInstance) -> Unit,
        private val callback: (LoadResult3) -> Unit,
    ) : AdCacheService.AdCacheObserver {
        /**
         * Guards against notifying twice when both caches report adds, possibly from different
         * threads.
         */
        private val notified = AtomicBoolean(false)

        override fun onAdded(added: WaterfallInstance.Summary) {
            // getAndSet is atomic, so exactly one onAdded call gets past this check and every
            // later one returns immediately.
            if (notified.getAndSet(true)) return

            val picked = interchangeableFullscreenPromiseFactory.selectAd(added)

            val promise = InterchangeablePromise2(
                rewardedCacheService = rewardedCacheService,
                interstitialCacheService = interstitialCacheService,
                primaryAdType = interchangeableFullscreenPromiseFactory.primaryAdType,
                onClosed = onClosed,
                internalLoadResult = picked.internalLoadResult,
            )

            // Unregistering from both caches before the callback stops further adds from reaching
            // an observer whose request is already answered.
            rewardedCacheService.removeObserver(this)
            interstitialCacheService.removeObserver(this)

            callback(promise)
        }

        override fun toString(): String {
            return "InterchangeableCacheObserver"
        }
    }
}
