/*
 * Adapts an AppLovin MAX rewarded ad, held in an ApplovinRewardedAd, to the core RewardedAdapter
 * contract, adding ad-space showing and expiration. Like the interstitial adapter, it stores
 * nothing itself. Reward, show and expiration listeners, readiness and destruction are passed
 * straight to the wrapped ad, so a listener set before or after loading ends up on the same
 * object. onLoad registers a callback that reports success as AdapterLoadInfo and forwards
 * RequestFailed errors unchanged to loadListener.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class AppLovinRewardedAdapter(val rewarded: ApplovinRewardedAd) : RewardedAdapter(),
    ShowableFromAdSpace, Expirable {

    /**
     * Setting null here also clears the listener on the wrapped ad, since no copy is kept.
     */
    override var rewardListener: RewardListener?
        get() = this.rewarded.rewardListener
        set(value) {
            this.rewarded.rewardListener = value
        }

    override var showListener: AdapterShowListener?
        get() = this.rewarded.showListener
        set(value) {
            this.rewarded.showListener = value
        }

    override var expirationListener: AdapterExpirationListener?
        get() = this.rewarded.expirationListener
        set(value) {
            this.rewarded.expirationListener = value
        }

    override fun isReady() = this.rewarded.isReady()

    override fun onDestroy() {
        this.rewarded.destroy()
    }

    override fun onLoad() {
        this.rewarded.loadWithListener(object : ApplovinRewardedAd.LoadListener {
            override fun onAdLoaded(ad: MaxAd) {
                // reported_ecpm comes from getCpm for the loaded ad and travels as load
                // metadata with creative id and network name.
                this@AppLovinRewardedAdapter.loadListener?.onLoaded(
                    AdapterLoadInfo(
                        ad.creativeId,
                        ad.networkName,
                        mapOf(
                            "reported_ecpm" to ad.getCpm()
                        )
                    )
                )
            }

            // The error is passed on without wrapping, and is lost if no loadListener is set.
            override fun onAdLoadFailed(error: AdapterLoadError.RequestFailed) {
                this@AppLovinRewardedAdapter.loadListener?.onFailedToLoad(error)
            }
        })
    }

    override fun onShowed(activity: Activity) {
        this.rewarded.show(activity)
    }

    /**
     * With an ad space this calls the wrapped ad's onShowed rather than show, so the two entry
     * points stay separate.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        this.rewarded.onShowed(activity, adSpace)
    }
}
