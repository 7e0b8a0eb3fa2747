/*
 * Chooses which cached fullscreen ad summary to use, comparing the heads of the rewarded and
 * interstitial caches by the priority AdPriorityMapper assigns. If only one cache has an entry,
 * that entry wins. If neither has one, the caller's summary is returned and logged as an error.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdPriorityMapper
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

internal class InterchangeableFullscreenFactory2(
    private val rewardedCacheService: AdCacheService,
    private val interstitialCacheService: AdCacheService,
    val primaryAdType: AdType
) {

    fun selectAd(callbackValue: WaterfallInstance.Summary): WaterfallInstance.Summary {
        val cachedRewarded = rewardedCacheService.peek()
        val cachedInterstitial = interstitialCacheService.peek()

        val bestInstance: WaterfallInstance.Summary? = when {
            cachedRewarded != null && cachedInterstitial != null -> {
                val rewardedPriority =
                    AdPriorityMapper.toInstanceValue(cachedRewarded.successResult)
                val interstitialPriority =
                    AdPriorityMapper.toInstanceValue(cachedInterstitial.successResult)
                // On equal priority, rewarded wins only when the primary type is REWARDED; any
                // other primary type picks the interstitial.
                when {
                    rewardedPriority > interstitialPriority -> cachedRewarded
                    interstitialPriority > rewardedPriority -> cachedInterstitial
                    primaryAdType == AdType.REWARDED -> cachedRewarded
                    else -> cachedInterstitial
                }
            }

            cachedRewarded != null -> cachedRewarded
            cachedInterstitial != null -> cachedInterstitial
            else -> null
        }

        // The logging happens inside also, so the chosen value is returned unchanged.
        return bestInstance?.also {
            AdRepoLogger.debug("InterchangeableFullscreenFactory") { "create promise from best instance cache = $it" }
        } ?: callbackValue.also {
            AdRepoLogger.error("InterchangeableFullscreenFactory") { "create promise from callback value  = $it" }
        }
    }

}
