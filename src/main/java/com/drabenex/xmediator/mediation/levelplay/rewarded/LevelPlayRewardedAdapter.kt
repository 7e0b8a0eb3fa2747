/*
 * Adapts a LevelPlay rewarded ad to the mediator's rewarded adapter contract, wrapping it in an
 * ad-quality monitor. Construction sets APS network data, then builds the LevelPlay ad with an
 * optional bid floor, then creates the monitor for that ad. onLoad routes the inner Listener
 * through the monitor, attaches it, loads, and subscribes to global impression data; onDestroy
 * detaches both. Listener turns LevelPlay callbacks into load, show and reward listener calls, and
 * records the auction id that later filters impressions. Ad-quality blocks reach the expiration
 * listener through a wrapper object.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.debugCategory
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.utils.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class LevelPlayRewardedAdapter(private val loadParams: LevelPlayLoadParams) : RewardedAdapter(),
    ShowableFromAdSpace,
    AdapterLoadInfoProvider,
    Expirable {
    /**
     * The expirationListener property reads and writes this wrapper's delegate, and onAdBlocked
     * reports expiry through the wrapper rather than the delegate directly.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()
    /**
     * Written by onAdLoaded and onAdInfoChanged and compared in onImpressionSuccess against each
     * global impression's auction id.
     */
    private var auctionId: String? = null
    /**
     * The monitor-returned listener handed to LevelPlay in onLoad; onDestroy clears both the field
     * and LevelPlay's reference to it.
     */
    private var wrappedListener: LevelPlayRewardedAdListener? = null
    /**
     * A single instance serves as ad listener, impression listener and monitor listener, so
     * onDestroy removes the same reference onLoad added.
     */
    private val listener: Listener = Listener()

    // Hands out a pending load info update once, then resets to unchanged
    override var updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo?> = MediationAdapterProperty.Unchanged
        get() = field.also {
            field = MediationAdapterProperty.Unchanged
        }
        /**
         * Only the inner Listener writes it, from onAdInfoChanged; for example, after one info
         * change the first read returns Updated and any later read returns Unchanged until the
         * next change.
         */
        private set

    init {
        // Property initializers and init blocks run in source order, so this APS setup happens
        // before the LevelPlayRewardedAd below is constructed.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
    }

    /**
     * buildConfig runs during construction and reads only loadParams, which is already set as a
     * constructor property.
     */
    private val rewarded: LevelPlayRewardedAd = LevelPlayRewardedAd(loadParams.adUnitId, buildConfig())

    /**
     * Built from rewarded, so this declaration must stay after it or the initializer would read an
     * uninitialized property.
     */
    private val monitor: AdQualityAdMonitor = AdQualityServiceProvider.service.monitor(toAdQualityAdInfo(rewarded))

    private fun buildConfig(): LevelPlayRewardedAd.Config {
        val builder = LevelPlayRewardedAd.Config.Builder()
        // With a null price floor the builder is left untouched and the config carries no bid
        // floor.
        loadParams.priceFloor?.let {
            builder.setBidFloor(it)
        }
        return builder.build()
    }

    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) {
            replayOnceExpirationListener.delegate = value
        }

    override fun isReady(): Boolean {
        // Readiness comes straight from LevelPlay; the monitor is not consulted here but only at
        // show time.
        return rewarded.isAdReady()
    }

    override fun onDestroy() {
        LevelPlay.removeImpressionDataListener(listener)
        rewarded.setListener(null)
        wrappedListener = null
    }

    override fun onLoad() {
        XMediatorLogger.info(debugCategory) { "#Rewarded ${hashCode()} called onLoad with params: $loadParams" }
        // listener is passed both as the ad listener and as the monitor's own listener, which
        // receives onAdBlocked; the cast throws if the monitor returns something that is not a
        // LevelPlayRewardedAdListener.
        wrappedListener = monitor.start(listener, listener) as LevelPlayRewardedAdListener
        rewarded.setListener(wrappedListener)
        rewarded.loadAd()
        // The impression listener is added on every onLoad call and removed only in onDestroy.
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) {
        internalShow(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        internalShow(activity, adSpace)
    }

    /**
     * adSpace stays null for the overload called without an ad space.
     */
    private fun internalShow(activity: Activity, adSpace: String? = null) {
        if (monitor.canShow()) {
            rewarded.showAd(activity, adSpace)
        } else {
            // When the monitor refuses, LevelPlay is never asked to show and the show listener
            // gets a Blocked error instead.
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
        }
    }

    private fun toAdQualityAdInfo(rewarded: LevelPlayRewardedAd): AdQualityAdInfo {
        return AdQualityAdInfo(
            rewarded,
            loadParams.adUnitId,
            AdType.REWARDED,
            AdQualityMediation.LEVELPLAY
        )
    }

    private inner class Listener : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener, AdQualityAdMonitorListener {

        override fun onAdBlocked(ad: AdQualityAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdBlocked for adUnitId: ${ad.adUnitId}" }
            // A blocked ad is reported as expired with an empty info object, so the mediator stops
            // treating this adapter as usable.
            replayOnceExpirationListener.onExpired(AdapterExpirationInfo())
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "#Rewarded onAdDisplayFailed: $error - $adInfo" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdInfoChanged: $adInfo" }
            // Keeping the auction id current means impressions from the new auction still pass the
            // filter in onImpressionSuccess.
            auctionId = adInfo.auctionId
            // Not pushed to any listener; the value waits until the next read of updatedLoadInfo.
            updatedLoadInfo = MediationAdapterProperty.Updated(
                AdapterLoadInfo(
                    network = adInfo.adNetwork,
                    ecpm = adInfo.getEcpm().toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)
            )
        }

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Set before onLoaded is called so impressions arriving after the load callback
            // already match this auction.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoaded: $adInfo" }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    network = adInfo.adNetwork,
                    ecpm = adInfo.getEcpm().toExtrasMap()
                )
            )
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdRewarded: $reward - $adInfo" }
            // Only the fact of the reward is forwarded; the LevelPlayReward details are logged and
            // dropped.
            rewardListener?.onEarnReward()
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // Impression listener is global; only report impressions from this ad's auction
            if (impressionData.adFormat == "rewarded_video" &&
                impressionData.auctionId == auctionId
            ) {
                XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdImpression: $impressionData" }
                // Both the format and the auction id must match, so impressions from other ad
                // formats or from another rewarded auction are ignored.
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }
    }
}
