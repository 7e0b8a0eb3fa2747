/*
 * Adapts a Google rewarded ad to the mediation core's RewardedAdapter contract, loaded through an
 * Ad Manager request and watched by AdQuality. When constructed, the adapter registers an
 * AdQuality monitor and gets its load callback back from it. onLoad builds the request with
 * extras, request agent and optional consent, then calls RewardedAd.load. The inner callback fills
 * rewardedAd, which isReady and onShowed read and onDestroy clears. onShowed checks the monitor,
 * attaches content, paid-event and reward listeners, and shows. Earned rewards are forwarded to
 * the inherited rewardListener when one is set.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.lang.ref.WeakReference

/**
 * The Activity is held only weakly; loadParams and logger are public because
 * AdManagerRewardedContentCallback reads them from the adapter.
 */
class AdManagerRewardedAdapter(
    val loadParams: AdLoadParams,
    private val applicationContext: Application,
    val logger: AdLogger,
    private val activityWeakReference: WeakReference<Activity>
) : RewardedAdapter(),
    Expirable {

    /**
     * Null until a load succeeds and again after onDestroy; isReady is true exactly when it is
     * set.
     */
    private var rewardedAd: RewardedAd? = null
    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(listener) {
            expirationHolder.listener = listener
        }
    /**
     * Declared after expirationListener, which is fine because the getter and setter only read it
     * once construction has finished.
     */
    private val expirationHolder: ExpirationHolder = ExpirationHolder()

    override fun isReady(): Boolean {
        val isReady = rewardedAd != null
        logger.debug { readyMessage(isReady) }
        return isReady
    }

    /**
     * Must be initialized before loadCallback, whose initializer calls start on it; initializers
     * run in declaration order.
     */
    private val qualityMonitor: AdQualityAdMonitor = AdQualityServiceProvider.service
        .monitor(
            AdQualityAdInfo(
                null,
                loadParams.adUnitId.orEmpty(),
                AdType.REWARDED,
                AdQualityMediation.ADMANAGER
            )
        )

    // The same callback is registered as load callback and AdQuality listener; the monitor hands back the callback to load with.
    private val loadCallback = AdManagerRewardedLoadCallback().let { callback ->
        qualityMonitor.start(callback, callback) as RewardedAdLoadCallback
    }

    /**
     * Clearing the ad makes isReady false; the monitor and callbacks stay as they are.
     */
    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        rewardedAd = null
    }

    override fun onLoad() {
        logger.debug { loadMessage() }

        // Applies extra params and then the request agent; the cast throws ClassCastException if
        // the chain yields a builder of another type.
        val requestBuilder = AdRequestBuilderHelper.build(AdManagerAdRequest.Builder(), loadParams.extraParams)
            .setRequestAgent(loadParams.requestAgent) as AdManagerAdRequest.Builder


        // The consent extras are added to the request only when ConsentBundleBuilder wrote
        // something into the Bundle.
        val consentExtras = Bundle()
        ConsentBundleBuilder.putConsent(consentExtras, loadParams.consent, activityWeakReference)
        if (!consentExtras.isEmpty()) {
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, consentExtras)
        }

        val adRequest = requestBuilder.build()

        // The AdManagerAdRequest built above is passed to RewardedAd.load; the outcome arrives on
        // the shared loadCallback.
        RewardedAd.load(
            ActivityContextResolver.resolveContext(loadParams, activityWeakReference, applicationContext),
            loadParams.adUnitId,
            adRequest,
            loadCallback
        )
    }

    override fun onShowed(activity: Activity) {
        logger.debug { showMessage() }

        // AdQuality is checked before the ad, so Blocked takes priority; ShowFailed with code 0 is
        // reported only when the ad is unblocked but missing.
        if (qualityMonitor.canShow()) {
            val ad = rewardedAd
                ?: return AdEventLogger.notifyShowFailed(this, AdapterShowError.ShowFailed(0, "Ad was null but not blocked"), logger)

            // A new content callback and paid-event listener are attached on every show, before
            // show runs.
            ad.fullScreenContentCallback = AdManagerRewardedContentCallback(this)
            ad.onPaidEventListener = createPaidEventListener()
            // The reward listener passed here calls handleEarnedReward when the SDK reports the
            // user earned the reward.
            ad.show(activity, createRewardListener())
        } else {
            AdEventLogger.notifyShowFailed(this, AdapterShowError.Blocked("Blocked by AdQuality"), logger)
        }
    }

    private fun createPaidEventListener() = OnPaidEventListener { adValue ->
        reportPaidEvent(adValue)
    }

    private fun createRewardListener() = OnUserEarnedRewardListener { item ->
        handleEarnedReward(item)
    }

    /**
     * The same impressionOnPaidEvent flag is passed to the impression notification in
     * AdManagerRewardedContentCallback.
     */
    private fun reportPaidEvent(adValue: AdValue) {
        logger.debug { paidEventMessage(adValue) }
        AdEventLogger.notifyPaidEvent(
            this,
            logger,
            loadParams.impressionOnPaidEvent,
            adValue
        )
    }

    /**
     * The RewardItem is received but only logged as an event; onEarnReward is called without its
     * type or amount.
     */
    private fun handleEarnedReward(item: RewardItem) {
        logger.debug { earnedRewardMessage() }
        // Copies the inherited rewardListener into a local value so the null check and the call
        // see the same listener; with none set, only a missing-listener log is written.
        val listener: RewardListener? = rewardListener
        if (listener != null) {
            listener.onEarnReward()
        } else {
            AdEventLogger.logMissingListener(logger, "onEarnReward")
        }
    }

    /**
     * Serves as both the SDK load callback and the AdQuality listener.
     */
    inner class AdManagerRewardedLoadCallback : RewardedAdLoadCallback(), AdQualityAdMonitorListener {
        override fun onAdBlocked(ad: AdQualityAdInfo) {
            logger.info { blockedMessage(ad) }
            // An AdQuality block after loading is reported as an expiration with a default
            // AdapterExpirationInfo.
            AdEventLogger.notifyExpired(this@AdManagerRewardedAdapter, expirationHolder, AdapterExpirationInfo())
        }

        /**
         * The SDK code and message are copied into RequestFailed.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            logger.info { failedLoadMessage(adError, this@AdManagerRewardedAdapter) }
            AdEventLogger.notifyLoadFailed(
                this@AdManagerRewardedAdapter,
                AdapterLoadError.RequestFailed(
                    adError.code,
                    errorDescription = adError.message
                ),
                logger
            )
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            // AdQuality may replace the loaded ad with the one it wants shown.
            this@AdManagerRewardedAdapter.rewardedAd = (qualityMonitor.adToShow as RewardedAd?) ?: rewardedAd
            // The rewardedAd parameter shadows the property, so the log line and the notification
            // use the ad the SDK delivered, even when the property holds the ad AdQuality
            // returned.
            logger.info { loadedMessage(rewardedAd) }
            AdEventLogger.notifyLoaded(this@AdManagerRewardedAdapter, rewardedAd.responseInfo, logger, null)
        }

        private fun loadedMessage(ad: RewardedAd) =
            AdEventLogger.describeResponseInfo(ad.responseInfo)

        private fun failedLoadMessage(error: LoadAdError, adapter: AdManagerRewardedAdapter) =
            AdEventLogger.describeLoadError(error, adapter.loadParams)

        private fun blockedMessage(adInfo: AdQualityAdInfo) =
            "onAdBlocked: ${adInfo.mediation} : ${adInfo.adUnitId}"
    }

    private fun loadMessage() = "Adapter load() called"

    private fun showMessage() = "Adapter show() called"

    private fun readyMessage(isReady: Boolean) = "Adapter isReady() called - Result $isReady"

    private fun paidEventMessage(adValue: AdValue) =
        "onPaidEvent: currencyCode=${adValue.currencyCode}, precisionType=${adValue.precisionType}, valueMicros=${adValue.valueMicros}"

    private fun earnedRewardMessage(): String = "onUserEarnedReward"
}
