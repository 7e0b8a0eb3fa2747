/*
 * A LoadResult3 that starts with a given InternalLoadResult and a no-op loadable, and can switch
 * to an instance drawn from the rewarded or interstitial cache. getFallbackLoadable compares the
 * best peeked rewarded and interstitial values, pops from the winning cache, and stops at the
 * first instance whose adapter is a ready Showable. Instances that are not ready are reported
 * through onClosed and destroyed before the next round. getLoadable and getLoadResult return
 * whatever the last successful fallback stored, so they show a cached instance only after
 * getFallbackLoadable has found one.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdPriorityMapper
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

/**
 * Load result for interchangeable fullscreen ads.
 * The InterchangeablePromise uses the rewarded and interstitial caches only as fallback.
 */
internal class InterchangeablePromise(
    private val rewardedCacheService: AdCacheService,
    private val interstitialCacheService: AdCacheService,
    private val onClosed: (cacheableAd: WaterfallInstance) -> Unit,
    internalLoadResult: InternalLoadResult,
) : LoadResult3 {

    /**
     * Stays the no-op loadable until a ready cached instance is found.
     */
    private var loadable: Loadable = NoOpAdPromise()

    /**
     * Replaced by the chosen instance's load result, marked swapped when an interstitial stands in
     * for a rewarded ad.
     */
    private var waterfallResult3: InternalLoadResult = internalLoadResult

    override fun getLoadable(): Loadable {
        return loadable
    }

    override fun addListener(listener: AdapterExpirationListener) {
    }

    override fun getLoadResult(): InternalLoadResult {
        return waterfallResult3
    }

    /**
     * Get a loadable ad
     */
    override fun getFallbackLoadable(): Loadable {
        // The preference is recomputed each round because every pop changes what the caches peek
        // next.
        var preferInterstitial = preferInterstitial()
        var cacheableAd = pickCacheAd(preferInterstitial)
        // The loop ends when the preferred cache has nothing left to pop; with both caches empty,
        // preferInterstitial is true and the interstitial pop returns null.
        while (cacheableAd != null) {
            // An adapter that is not Showable counts as not ready and is discarded like one.
            val adapter = cacheableAd.adapter as? Showable
            val isAdapterReady = adapter?.isReady() ?: false
            if (isAdapterReady) {
                return if (preferInterstitial) {
                    loadable = cacheableAd.adapter
                    cacheableAd.refreshLoadInfo()
                    waterfallResult3 = cacheableAd.loadResult.markSwapped()
                    // The interstitial adapter is wrapped so callers can use it in place of a
                    // rewarded ad.
                    InterstitialAsRewardedLoadable(loadable)
                } else {
                    loadable = cacheableAd.adapter
                    cacheableAd.refreshLoadInfo()
                    waterfallResult3 = cacheableAd.loadResult
                    loadable
                }
            } else {
                dispatchClosed(cacheableAd)
            }
            preferInterstitial = preferInterstitial()
            cacheableAd = pickCacheAd(preferInterstitial)
        }
        // No ready instance was found, so the previous loadable, initially the no-op one, is
        // returned.
        return loadable
    }

    /**
     * pop removes the instance from its cache, so every inspected instance is consumed whether or
     * not it turns out ready.
     */
    private fun pickCacheAd(preferInterstitial: Boolean): WaterfallInstance? {
        return if (preferInterstitial) {
            AdRepoLogger.info("interchangeable_promise") { interstitialAsRewardedMessage() }
            interstitialCacheService.pop()
        } else {
            AdRepoLogger.debug("interchangeable_promise") { rewardedMessage() }
            rewardedCacheService.pop()
        }
    }

    /**
     * Returns true when the rewarded cache is empty and false when only the interstitial cache is
     * empty. Otherwise interstitial must be strictly higher, so equal values pick rewarded.
     */
    private fun preferInterstitial(): Boolean {
        val bestRewarded = (rewardedCacheService.peek())
            ?: return true // No rewarded ad available, use interstitial.

        val bestInterstitial = (interstitialCacheService.peek()) ?: return false
        val bestRewardedInstanceValue = AdPriorityMapper.toInstanceValue(bestRewarded.successResult)
        val bestInterstitialInstanceValue = AdPriorityMapper.toInstanceValue(bestInterstitial.successResult)

        AdRepoLogger.debug("interchangeable_promise") { bestDescription(bestRewardedInstanceValue, bestInterstitialInstanceValue) }
        return bestInterstitialInstanceValue > bestRewardedInstanceValue
    }

    private fun bestDescription(
        bestRewarded: InstanceValue,
        bestInterstitial: InstanceValue
    ) = "bestRewarded: $bestRewarded, bestInterstitial: $bestInterstitial"


    /**
     * Notifies that a cached ad that is not ready was closed and destroys its adapter.
     */
    private fun dispatchClosed(cacheableAd: WaterfallInstance) {
        AdRepoLogger.debug("interchangeable_promise") { notReadyMessage(cacheableAd ) }
        // onClosed gets the instance before its adapter is destroyed; in the repository this
        // cancels the matching filler's load for the placement.
        onClosed.invoke(cacheableAd)
        cacheableAd.adapter.destroy()
    }

    private fun notReadyMessage(cacheableAd : WaterfallInstance): String {
        cacheableAd.refreshLoadInfo()
        cacheableAd.refreshLoadInfo()
        return "cacheableAd ${AdPriorityMapper.toInstanceValue(cacheableAd.successResult)} is not ready"
    }

    private fun interstitialAsRewardedMessage() = "consume: Using interstitial as rewarded"
    private fun rewardedMessage() = "consume: Using regular rewarded"
}
