/*
 * Serves a fullscreen load result that may be swapped between rewarded and interstitial. Each
 * getFallbackLoadable call pops cached instances from the two caches, always taking the
 * higher-priority head. Not-ready entries are reported to onClosed and destroyed. The first ready
 * one becomes currentLoadable and replaces loadResult, marked as swapped when its type differs
 * from primaryAdType. getLoadable and getLoadResult then report that choice until the next
 * fallback call.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdPriorityMapper
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

internal class InterchangeablePromise2(
    private val rewardedCacheService: AdCacheService,
    private val interstitialCacheService: AdCacheService,
    private val primaryAdType: AdType,
    private val onClosed: (WaterfallInstance) -> Unit,
    internalLoadResult: InternalLoadResult,
) : LoadResult3 {

    /**
     * Stays a NoOpAdPromise until getFallbackLoadable has found a ready ad.
     */
    override fun getLoadable(): Loadable = currentLoadable

    /**
     * Not idempotent: each call removes entries from the caches.
     */
    override fun getFallbackLoadable(): Loadable = findAndPrepareNextValidAd()

    private var loadResult = internalLoadResult

    override fun getLoadResult(): InternalLoadResult = loadResult

    /**
     * Expiration listeners are ignored.
     */
    override fun addListener(listener: AdapterExpirationListener) = Unit

    private var currentLoadable: Loadable = NoOpAdPromise()

    /**
     * Loops until a ready Showable is found. When the caches run dry, it returns the previous
     * currentLoadable, which is a NoOpAdPromise if nothing was ever chosen.
     */
    private fun findAndPrepareNextValidAd(): Loadable {
        var cacheableAd = nextCacheableAd()
        while (cacheableAd != null) {
            val adapter = cacheableAd.adapter
            if (adapter is Showable && adapter.isReady()) {
                cacheableAd.refreshLoadInfo()
                val actualAdType = cacheableAd.loadResult.adType
                // Example: with primary REWARDED, a popped INTERSTITIAL yields shouldSwap true and
                // is wrapped as InterstitialAsRewardedLoadable.
                val shouldSwap = actualAdType != primaryAdType
                return when {
                    actualAdType == AdType.INTERSTITIAL && shouldSwap -> showInterstitialAsRewarded(cacheableAd)
                    // The else branch below also catches any type other than INTERSTITIAL or
                    // REWARDED and serves it as rewarded original.
                    actualAdType == AdType.INTERSTITIAL -> showInterstitialOriginal(cacheableAd)

                    actualAdType == AdType.REWARDED && shouldSwap -> showRewardedAsInterstitial(cacheableAd)
                    else -> showRewardedOriginal(cacheableAd)
                }
            }
            onCacheableAdClosed(cacheableAd)
            cacheableAd = nextCacheableAd()
        }
        return currentLoadable
    }

    private fun showRewardedOriginal(cacheableAd: WaterfallInstance): Loadable {
        AdRepoLogger.debug(TAG) { rewardedOriginalMessage() }
        currentLoadable = cacheableAd.adapter
        cacheableAd.refreshLoadInfo()
        loadResult = cacheableAd.loadResult
        return currentLoadable
    }

    private fun showRewardedAsInterstitial(cacheableAd: WaterfallInstance): Loadable {
        AdRepoLogger.info(TAG) { rewardedAsInterstitialSwappedMessage() }
        currentLoadable = cacheableAd.adapter
        cacheableAd.refreshLoadInfo()
        loadResult = cacheableAd.loadResult.markSwapped()
        return currentLoadable
    }

    private fun showInterstitialOriginal(cacheableAd: WaterfallInstance): Loadable {
        AdRepoLogger.debug(TAG) { interstitialOriginalMessage() }
        currentLoadable = cacheableAd.adapter
        cacheableAd.refreshLoadInfo()
        loadResult = cacheableAd.loadResult
        return currentLoadable
    }

    /**
     * currentLoadable keeps the raw adapter while the caller gets the wrapper, so a later
     * getLoadable returns the unwrapped interstitial.
     */
    private fun showInterstitialAsRewarded(cacheableAd: WaterfallInstance): InterstitialAsRewardedLoadable {
        AdRepoLogger.info(TAG) { interstitialAsRewardedSwappedMessage() }
        currentLoadable = cacheableAd.adapter
        cacheableAd.refreshLoadInfo()
        loadResult = cacheableAd.loadResult.markSwapped()
        return InterstitialAsRewardedLoadable(cacheableAd.adapter)
    }

    /**
     * The listener is told before the adapter is destroyed.
     */
    private fun onCacheableAdClosed(cacheableAd: WaterfallInstance) {
        AdRepoLogger.debug(TAG) { notReadyMessage(cacheableAd) }
        onClosed(cacheableAd)
        cacheableAd.adapter.destroy()
    }

    /**
     * Tie example: equal priorities with primary INTERSTITIAL give INTERSTITIAL.
     */
    private fun pickAdType(
        rewardedLoad: WaterfallInstance.Summary,
        interstitialLoad: WaterfallInstance.Summary
    ): AdType {
        val rewardedPriority = AdPriorityMapper.toInstanceValue(rewardedLoad.successResult)
        val interstitialPriority = AdPriorityMapper.toInstanceValue(interstitialLoad.successResult)
        AdRepoLogger.debug(TAG) {
            comparisonMessage(
                rewardedPriority,
                interstitialPriority,
                this
            )
        }
        return when {
            rewardedPriority > interstitialPriority -> AdType.REWARDED
            interstitialPriority > rewardedPriority -> AdType.INTERSTITIAL
            else -> primaryAdType
        }
    }

    /**
     * With both caches empty, the primary type's cache is popped. The loop continues only if that
     * pop returns an instance.
     */
    private fun nextCacheableAd(): WaterfallInstance? {
        val cachedRewarded = rewardedCacheService.peek()
        val cachedInterstitial = interstitialCacheService.peek()
        val adTypeToPop = when {

            cachedRewarded == null && cachedInterstitial != null -> AdType.INTERSTITIAL
            cachedInterstitial == null && cachedRewarded != null -> AdType.REWARDED

            cachedRewarded != null && cachedInterstitial != null -> pickAdType(
                cachedRewarded,
                cachedInterstitial
            )

            else -> primaryAdType
        }

        return when (adTypeToPop) {
            AdType.REWARDED -> rewardedCacheService.pop()
            AdType.INTERSTITIAL -> interstitialCacheService.pop()
            else -> null
        }
    }

    /**
     * Message builders are functions so that the log lambdas build strings only when they run.
     */
    companion object {
        private const val TAG = "interchangeable_promise"

        private fun rewardedOriginalMessage(): String {
            return "Using REWARDED ad in original format"
        }

        private fun rewardedAsInterstitialSwappedMessage(): String {
            return "Using REWARDED ad as INTERSTITIAL (swapped)"
        }

        private fun interstitialOriginalMessage(): String {
            return "Using INTERSTITIAL ad in original format"
        }

        private fun interstitialAsRewardedSwappedMessage(): String {
            return "Using INTERSTITIAL ad as REWARDED (swapped)"
        }

        private fun notReadyMessage(cacheableAd: WaterfallInstance): String {
            cacheableAd.refreshLoadInfo()
            cacheableAd.refreshLoadInfo()
            return "cacheableAd ${AdPriorityMapper.toInstanceValue(cacheableAd.successResult)} is not ready"
        }

        private fun comparisonMessage(
            rewardedPriority: InstanceValue,
            interstitialPriority: InstanceValue,
            promise: InterchangeablePromise2
        ): String {
            return "Comparing ads - Rewarded: $rewardedPriority, Interstitial: $interstitialPriority, Primary: ${promise.primaryAdType}"
        }
    }

}
