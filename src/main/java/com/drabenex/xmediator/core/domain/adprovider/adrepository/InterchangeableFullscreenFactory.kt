package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdPriorityMapper
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

/**
 * Selects the summary from which an interchangeable fullscreen promise is created.
 *
 * @property rewardedCacheService A cache of rewarded ad instances.
 * @property interstitialCacheService A cache of interstitial ad instances.
 */
internal class InterchangeableFullscreenFactory(
    private val rewardedCacheService: AdCacheService,
    private val interstitialCacheService: AdCacheService,
) {
    /**
     * Returns the best cached summary between rewarded and interstitial ads,
     * or [callbackValue] when both caches are empty.
     */
    fun createPromise(callbackValue: WaterfallInstance.Summary): WaterfallInstance.Summary {

        // Attempt to get the best rewarded and interstitial ad instances.
        val rewardedSummary = rewardedCacheService.peek()
        // peek only reads the heads, and neither cache is changed by this selection.
        val interstitialSummary = interstitialCacheService.peek()

        // Select the best summary between rewarded and interstitial ads based on their value.
        val bestSummary = when {
            // If no rewarded ad is available, choose the interstitial ad summary.
            rewardedSummary == null -> interstitialSummary

            // If an interstitial ad is available and its value is at least the rewarded ad's value,
            // choose the interstitial ad summary.
            interstitialSummary != null && AdPriorityMapper.toInstanceValue(rewardedSummary.successResult) <= AdPriorityMapper.toInstanceValue(interstitialSummary.successResult) -> interstitialSummary

            // In all other cases, choose the rewarded ad summary.
            else -> rewardedSummary
        }

        // bestSummary is null only when both caches are empty. The callback value is then returned
        // and logged as an error.
        return if (bestSummary != null) {
            AdRepoLogger.debug("InterchangeableFullscreenFactory") { bestCacheMessage(bestSummary) }
            bestSummary
        } else {
            AdRepoLogger.error("InterchangeableFullscreenFactory") { callbackValueMessage(callbackValue) }
            callbackValue
        }

    }

    private fun bestCacheMessage(bestSummary: WaterfallInstance.Summary) = "create promise from best instance cache = $bestSummary"
    private fun callbackValueMessage(callbackValue: WaterfallInstance.Summary) = "create promise from callback value  = $callbackValue"

}
