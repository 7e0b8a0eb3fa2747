/*
 * Exposes a rewarded ad already loaded by `GoogleRewardedBidder` through the mediation
 * `RewardedAdapter` lifecycle. Loading only checks the bid cache, showing attaches a
 * `ShowContentCallback` plus a reward listener, and destroying drops the bidder's ad so `isReady`
 * turns false.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.google.android.gms.ads.OnUserEarnedRewardListener

internal class GoogleRewardedAdapter(
    private val placementId: String,
    private val adUnitId: String?,
    private val biddableAd: GoogleRewardedBidder,
    val logger: AdLogger,
    private val bidCache: BidderResponseRegistry?,
) : RewardedAdapter() {

    override fun onLoad() {
        // With a cache, a missing response for this placement fails as `ALREADY_USED`. Without a
        // cache, load always succeeds. After success the cached result is removed, so a second
        // `onLoad` for the same placement fails.
        if (bidCache != null && bidCache.getResponse(placementId) == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_USED", null))
        } else {
            loadListener?.onLoaded(AdapterLoadInfo(adUnitId = adUnitId))
            bidCache?.response?.removeResult(placementId)
        }
    }

    override fun onShowed(activity: Activity) {
        biddableAd.loadedAd?.fullScreenContentCallback = ShowContentCallback(this)
        biddableAd.loadedAd?.show(activity, createRewardListener())
    }

    override fun onDestroy() {
        biddableAd.loadedAd?.fullScreenContentCallback = null
        biddableAd.loadedAd = null
    }

    override fun isReady(): Boolean = biddableAd.loadedAd != null

    private fun createRewardListener(): OnUserEarnedRewardListener = OnUserEarnedRewardListener { _ ->
        logger.debug { "onUserEarnedReward" }
        // A null listener at reward time is logged rather than treated as an error.
        val listener = rewardListener
        if (listener != null) {
            listener.onEarnReward()
        } else {
            AdEventLogger.logMissingListener(logger, "onEarnReward")
        }
    }

}
