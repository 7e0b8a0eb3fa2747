/*
 * Adapts an AppLovin MAX interstitial, held in a MaxInterstitialHandler, to the mediation core's
 * InterstitialAdapter contract, adding ad-space showing and expiration. The adapter keeps no state
 * of its own. Listener properties, readiness and destruction all read or write the handler. onLoad
 * gives the handler a callback that turns its results into calls on the inherited loadListener.
 * Showing goes to the handler's show, or to its onShowed when an ad space is given.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class AppLovinInterstitialAdapter(val interstitial: MaxInterstitialHandler) : InterstitialAdapter(),
    ShowableFromAdSpace,Expirable {

    /**
     * There is no backing field, so reading this returns whatever listener the handler holds at
     * that moment.
     */
    override var showListener: AdapterShowListener?
        get() = this.interstitial.showListener
        set(value) {
            this.interstitial.showListener = value
        }

    override var expirationListener: AdapterExpirationListener?
        get() = this.interstitial.expirationListener
        set(value) {
            this.interstitial.expirationListener = value
        }

    override fun isReady() = this.interstitial.isReady()

    override fun onDestroy() {
        this.interstitial.destroy()
    }

    override fun onLoad() {
        // Each load passes a new callback; if loadListener is null when a result arrives, that
        // result is dropped.
        this.interstitial.start(object : MaxInterstitialHandler.LoadCallback {
            override fun onAdLoaded(ad: MaxAd) {
                this@AppLovinInterstitialAdapter.loadListener?.onLoaded(
                    AdapterLoadInfo(
                        ad.creativeId,
                        ad.networkName,
                        mapOf(
                            "reported_ecpm" to ad.getCpm()
                        )
                    )
                )
            }

            override fun onAdLoadFailed(error: AdapterLoadError.RequestFailed) {
                this@AppLovinInterstitialAdapter.loadListener?.onFailedToLoad(error)
            }
        })
    }

    override fun onShowed(activity: Activity) {
        this.interstitial.show(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        this.interstitial.onShowed(activity, adSpace)
    }
}
