/*
 * Wraps an AppLovin incentivized interstitial as a mediation rewarded ad. Every instance shares
 * one zone registry, and each adapter claims its zone before preloading. onLoad either claims the
 * zone and preloads, with LoadListener passing the result to loadListener, or fails at once when
 * the claim is refused. onShowed shows the ad with a fresh RewardHandler and DisplayListener, then
 * releases the zone straight away instead of waiting for dismissal. DisplayListener grants the
 * reward at dismissal only when RewardHandler recorded both a verified reward and a fully watched
 * video, and onDestroy releases any zone still held.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

internal class AppLovinRewardedAdapter2(
    private val loadParams: AppLovinZone,
) : RewardedAdapter() {

    private var interstitial: AppLovinIncentivizedInterstitial? = null
    /**
     * True only while this instance holds its zone in zoneRegistry; every release is gated on it,
     * so an adapter whose claim was refused never removes a claim made by another adapter.
     */
    private var wasAdded: Boolean = false

    /**
     * Reports false when no ad object exists, for example before onLoad or after a refused zone
     * claim.
     */
    override fun isReady() = interstitial?.isAdReadyToDisplay ?: false

    override fun onDestroy() {
        XMediatorLogger.debug(Category.appLovin) { "Rewarded onDestroy zoneId: ${loadParams.zoneId} wasAdded: $wasAdded" }
        // After onShowed has already released the zone, wasAdded is false here and nothing is
        // removed a second time.
        if (wasAdded) {
            synchronized(zoneRegistry) {
                zoneRegistry.removeAdFromZone(loadParams.zoneId)
            }
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.appLovin) { "Rewarded onLoaded zoneId: ${loadParams.zoneId}" }
        // A false result means the zone is already held, so the load fails with ALREADY_LOADED and
        // no ad object is created.
        wasAdded = zoneRegistry.acquireZone(loadParams.zoneId)
        if (wasAdded) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded zoneId: ${loadParams.zoneId} was added" }
            // The SDK instance is looked up with the application context held by
            // AppLovinInitializer; the ad is kept in interstitial so isReady and onShowed can
            // reach it.
            interstitial = AppLovinIncentivizedInterstitial(loadParams.zoneId, AppLovinSdk.getInstance(AppLovinInitializer.applicationContext)).also {
                it.preload(LoadListener())
            }
        } else {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded zoneId: ${loadParams.zoneId} already loaded" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.appLovin) { "Rewarded onShowed zoneId: ${loadParams.zoneId}" }
        // Covers a show before any load or after a refused claim, where interstitial was never
        // assigned.
        if (interstitial == null) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded ShowFailed zoneId: ${loadParams.zoneId} NO_LONGER_AVAILABLE" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(null, "NO_LONGER_AVAILABLE"))
            return
        }

        // Each show gets its own RewardHandler, which serves as both the reward and the video
        // playback listener (hence passed twice), and DisplayListener reads it at dismissal.
        val rewardHandler = RewardHandler()
        val displayListener = DisplayListener(this, rewardHandler)

        interstitial?.show(
            activity,
            rewardHandler,
            rewardHandler,
            displayListener,
            displayListener
        )
        // The zone is released as soon as show is requested, not when the ad is dismissed, and
        // wasAdded is cleared so onDestroy skips a second release.
        XMediatorLogger.debug(Category.appLovin) { "Early release of zoneId ${loadParams.zoneId}" }
        if (wasAdded) {
            synchronized(zoneRegistry) {
                zoneRegistry.removeAdFromZone(loadParams.zoneId)
            }
        }
        wasAdded = false
    }

    /* AppLovin Listeners */

    inner class LoadListener : AppLovinAdLoadListener {
        /**
         * Only signals success; the loaded ad stays inside the interstitial object.
         */
        override fun adReceived(appLovinAd: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adReceived zoneId: ${appLovinAd.zoneId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded failedToReceiveAd errorCode: $errorCode" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    /**
     * Collects reward state for one display: userRewardVerified sets rewardVerified and
     * videoPlaybackEnded copies the SDK's fullyWatched flag. Over-quota, rejected and
     * failed-validation callbacks only log and leave rewardVerified false, so no reward follows
     * them.
     */
    class RewardHandler : AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

        var rewardVerified: Boolean = false
        var fullyWatched: Boolean = false

        override fun userOverQuota(appLovinAd: AppLovinAd?, map: Map<String, String>?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded userOverQuota zoneId: ${appLovinAd?.zoneId} response: $map" }
        }

        override fun userRewardRejected(appLovinAd: AppLovinAd?, map: Map<String, String>?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded userRewardRejected zoneId: ${appLovinAd?.zoneId} response: $map" }
        }

        override fun userRewardVerified(ad: AppLovinAd, response: Map<String, String>) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded userRewardVerified zoneId: ${ad.zoneId} response: $response" }
            rewardVerified = true
        }

        override fun validationRequestFailed(appLovinAd: AppLovinAd?, code: Int) {
            XMediatorLogger.error(Category.appLovin) { "Rewarded validationRequestFailed: $code" }
        }

        override fun videoPlaybackBegan(ad: AppLovinAd?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded videoPlaybackBegan zoneId: ${ad?.zoneId}" }
        }

        override fun videoPlaybackEnded(appLovinAd: AppLovinAd?,
                                        percentViewed: Double,
                                        fullyWatched: Boolean) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded userRewardVerified zoneId: ${appLovinAd?.zoneId} fullyWatched: $fullyWatched" }
            this.fullyWatched = fullyWatched
        }
    }

    /**
     * Holds the adapter weakly, so once the adapter is collected every callback does nothing; the
     * adapter's listeners are read at callback time, not at construction.
     */
    class DisplayListener(
        adapter: AppLovinRewardedAdapter2,
        private val rewardHandler: RewardHandler,
    ) : AppLovinAdDisplayListener, AppLovinAdClickListener {

        private val adapterRef = WeakReference(adapter)

        override fun adClicked(ad: AppLovinAd?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adClicked zoneId: ${ad?.zoneId}" }
            adapterRef.get()?.showListener?.onClicked()
        }

        override fun adDisplayed(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adDisplayed zoneId: ${ad.zoneId}" }
            adapterRef.get()?.showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adHidden zoneId: ${ad.zoneId}" }
            val adapter = adapterRef.get()
            if (adapter != null) {
                // Example: a verified reward with the video left at 80 percent gives fullyWatched
                // false, so only onDismissed fires.
                if (rewardHandler.rewardVerified && rewardHandler.fullyWatched) {
                    adapter.rewardListener?.onEarnReward()
                }
                adapter.showListener?.onDismissed()
            }
        }
    }

    private companion object {
        /**
         * Lives in the companion object, so one registry spans all adapter instances in the
         * process.
         */
        private val zoneRegistry = PreloadedAdStore()
    }
}
