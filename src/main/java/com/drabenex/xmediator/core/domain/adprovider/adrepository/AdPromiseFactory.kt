/*
 * Turns a cache-added summary into the promise handed back to callers, choosing the promise class
 * from the ad type this factory was built for. Each branch first asks the cache service for its
 * best instance through peek and falls back to the summary passed in, then wraps that summary's
 * internal load result; only the fullscreen branch receives the close callback.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.logDebug
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.logError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

internal class AdPromiseFactory(
    val cacheService: AdCacheService,
    val adCacheType: AdTypeKey,
) {
    /**
     * Example: a FullscreenKey factory whose peek returns null builds an AdPromiseFullscreen over
     * the given summary's load result, which will call onClosed for fullscreen ads that are no
     * longer ready.
     */
    fun consume(
        information: WaterfallInstance.Summary,
        onClosed: (WaterfallInstance) -> Unit
    ): LoadResult3 =
        when (adCacheType) {
            is AdTypeKey.BannerKey -> AdPromise(
                cacheService, selectPromiseSource(cacheService.peek(), information).internalLoadResult
            )
            is AdTypeKey.FullscreenKey -> AdPromiseFullscreen(
                cacheService, selectPromiseSource(cacheService.peek(), information).internalLoadResult,
                onClosed
            )
            is AdTypeKey.NativeKey -> AdPromiseNative(
                cacheService, selectPromiseSource(cacheService.peek(), information).internalLoadResult
            )
        }

    companion object {
        fun selectPromiseSource(
            bestInstanceFromCache: WaterfallInstance.Summary?,
            callbackValue: WaterfallInstance.Summary
        ): WaterfallInstance.Summary {
            return if (bestInstanceFromCache != null) {
                logDebug { "create promise from best instance cache $bestInstanceFromCache" }
                bestInstanceFromCache
            } else {
                logError { "create promise from callback value $callbackValue" }
                callbackValue
            }
        }
    }
}
