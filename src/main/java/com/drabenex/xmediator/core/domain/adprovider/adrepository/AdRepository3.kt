/*
 * Serves ads by waiting on the cache rather than loading directly: getAd suspends until the cache
 * service reports an added instance, then resumes with a promise built by the factory. Each getAd
 * registers its own one-shot cache observer before asking the filler service to load for the
 * placement, while close and fill forward to the filler service. The close callback given to
 * fullscreen promises comes back here as launchFill, which cancels the placement's load on the
 * repository scope.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.logDebug
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AdRepository3(
    coroutineDispatchers: CoroutineDispatchers,
    private val cacheService: AdCacheService,
    private val fillerService: FillerService,
    private val adPromiseFactory: AdPromiseFactory,
    adCacheType: AdTypeKey
) : AdRepository {

    private val logTag = "$adCacheType(adRepository)"
    /**
     * SupervisorJob keeps one failing launched job from cancelling the scope's other jobs; work
     * runs on the io dispatcher.
     */
    private val scope = CoroutineScope(
        context = SupervisorJob() + coroutineDispatchers.io
    )

    override suspend fun getAd(request: AdRequest): Either<WaterfallResult, LoadResult3> =
        wrapCallback(scope.coroutineContext) { continuation ->
            launchGetAd(request, continuation)
        }

    override suspend fun fill(parameters: AdFillRequest) {
        fillerService.startFiller(parameters)
    }

    override suspend fun close(placementId: String) {
        logDebug(logTag) { onCloseMessage(placementId) }
        // Closing does not touch the cache; it only tells the filler service that the load for
        // this placement was cancelled.
        fillerService.onLoadCancelled(placementId)
    }

    private fun launchGetAd(
        request: AdRequest,
        continuation: SafeContinuation<Either<WaterfallResult, LoadResult3>>
    ) {
        logDebug(logTag) { getAdMessage(request) }
        // The observer is added before the load request is launched, so an instance added as soon
        // as loading starts still resumes this call.
        cacheService.addObserver(getCacheObserver(continuation))
        scope.launch {
            fillerService.onLoadRequested(request.placementId)
        }
    }

    private fun getCacheObserver(
        continuation: SafeContinuation<Either<WaterfallResult, LoadResult3>>
    ): AdCacheService.AdCacheObserver {
        return AdRepositoryCacheObserver(
            cacheService, adPromiseFactory,
            onClosed = ::launchFill,
            callback =  { resumeWithPromise(continuation, it) }
        )
    }

    private fun launchFill(instance: WaterfallInstance) {
        scope.launch {
            // Load info is refreshed first so the placement id read next comes from the instance's
            // current load result.
            instance.refreshLoadInfo()
            close(instance.loadResult.placementId)
        }
    }

    private fun resumeWithPromise(
        continuation: SafeContinuation<Either<WaterfallResult, LoadResult3>>,
        it: LoadResult3
    ) {
        // Only the success side of Either is produced in this class.
        continuation.resume(success(it))
    }

    private class AdRepositoryCacheObserver(
        private val adCacheService: AdCacheService,
        private val adPromiseFactory: AdPromiseFactory,
        private val onClosed: (WaterfallInstance) -> Unit,
        private val callback: (LoadResult3) -> Unit,
    ) : AdCacheService.AdCacheObserver {
        override fun onAdded(added: WaterfallInstance.Summary) {
            logDebug { cacheHitMessage(added) }
            // The observer removes itself before building the promise, so each getAd consumes at
            // most one cache addition.
            adCacheService.removeObserver(this)
            callback(adPromiseFactory.consume(added, onClosed))
        }

        override fun toString(): String {
            return "AdRepositoryCacheObserver"
        }

        companion object {
            private fun cacheHitMessage(value: WaterfallInstance.Summary?) =
                "onAdded: cache hit with $value"
        }
    }

    private companion object {
        fun getAdMessage(request: AdRequest) = "getAd: $request"
        fun onCloseMessage(placementId: String) = "#onClose ${placementId}"
    }
}
