/*
 * Builds, for each fullscreen format, a FullscreenWrapper that owns one SDK ad object for a
 * placement and exposes only readiness, load, show and destroy. Each create call makes a
 * FullscreenWrapperListener from the placement id, the caller's AutoLoadingFullscreenListener and
 * the format's notifier. It then installs that listener on the ad so load and show callbacks pass
 * through it. Interstitial and rewarded ads also get it as their expiration listener. The returned
 * wrapper's methods forward directly to the captured ad object.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds

/** Wrapper factories of the three fullscreen formats; each wrapper creates its own ad for the placement. */
internal class InterstitialFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<InterstitialAds.Listener>,
) : FullscreenWrapperFactory<Interstitial> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<Interstitial> {
        val events = FullscreenWrapperListener(placementId, listener, notifier)
        val interstitial = Interstitial.create(placementId).apply {
            // The anonymous object meets Interstitial.Listener through Kotlin interface
            // delegation. Every LoadListener and ShowListener method is forwarded to events, so
            // one FullscreenWrapperListener receives both kinds of callback.
            this.listener = object : Interstitial.Listener, LoadListener by events, ShowListener by events {}
            expirationListener = events
        }
        return object : FullscreenWrapper<Interstitial> {
            override fun isReady() = interstitial.isReady()
            override fun load() = interstitial.load()
            /**
             * A null adSpace calls the one-argument show. Any other value, for example
             * "level_end", goes to the two-argument overload.
             */
            override fun show(activity: Activity, adSpace: String?) =
                if (adSpace == null) interstitial.show(activity) else interstitial.show(activity, adSpace)
            override fun destroy() = interstitial.destroy()
        }
    }
}

internal class RewardedFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<RewardedAds.Listener>,
) : FullscreenWrapperFactory<Rewarded> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<Rewarded> {
        // Only the rewarded factory passes the trailing lambda, which calls
        // onEarnedReward(placementId) on whatever it is given. RewardListener callbacks are
        // delegated to events below alongside load and show.
        val events = FullscreenWrapperListener(placementId, listener, notifier) { it.onEarnedReward(placementId) }
        val rewarded = Rewarded.create(placementId).apply {
            this.listener = object : Rewarded.Listener, LoadListener by events, ShowListener by events, RewardListener by events {}
            expirationListener = events
        }
        return object : FullscreenWrapper<Rewarded> {
            override fun isReady() = rewarded.isReady()
            override fun load() = rewarded.load()
            override fun show(activity: Activity, adSpace: String?) =
                if (adSpace == null) rewarded.show(activity) else rewarded.show(activity, adSpace)
            override fun destroy() = rewarded.destroy()
        }
    }
}

internal class AppOpenFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<AppOpenAds.Listener>,
) : FullscreenWrapperFactory<AppOpen> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<AppOpen> {
        val events = FullscreenWrapperListener(placementId, listener, notifier)
        val appOpen = AppOpen.create(placementId).apply {
            // Unlike the other two formats, no expirationListener is set here, so events receives
            // only load and show callbacks from this ad.
            this.listener = object : AppOpen.Listener, LoadListener by events, ShowListener by events {}
        }
        return object : FullscreenWrapper<AppOpen> {
            override fun isReady() = appOpen.isReady()
            override fun load() = appOpen.load()
            override fun show(activity: Activity, adSpace: String?) =
                if (adSpace == null) appOpen.show(activity) else appOpen.show(activity, adSpace)
            override fun destroy() = appOpen.destroy()
        }
    }
}
