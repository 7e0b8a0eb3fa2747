/*
 * Adapts a Google Ad Manager interstitial to the mediation core's InterstitialAdapter contract,
 * with AdQuality monitoring around load and show. When constructed, the adapter registers an
 * AdQuality monitor for the ad unit and gets its load callback back from that monitor. onLoad
 * builds an AdManagerAdRequest from the extra params, the request agent and any consent extras,
 * then loads with that callback. The inner callback stores the ad in loadedAd, which isReady and
 * onShowed read and onDestroy clears. It also reports load, failure and AdQuality block events
 * through AdEventLogger. onShowed asks the monitor before showing and attaches a content callback
 * and a paid-event listener to the ad.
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
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.lang.ref.WeakReference

/**
 * The Activity is held only through a weak reference; loadParams and logger are public because
 * AdManagerInterstitialContentCallback reads them from the adapter.
 */
class AdManagerInterstitialAdapter(
    val loadParams: AdLoadParams,
    private val applicationContext: Application,
    val logger: AdLogger,
    private val activityWeakReference: WeakReference<Activity>
) : InterstitialAdapter(), Expirable {

    /**
     * Null until a load succeeds and again after onDestroy; isReady only checks whether it is set.
     */
    private var loadedAd: InterstitialAd? = null

    /**
     * Backs expirationListener and is handed to AdEventLogger.notifyExpired when AdQuality blocks
     * the ad.
     */
    private val expirationHolder = ExpirationHolder()

    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(listener) {
            expirationHolder.listener = listener
        }

    override fun isReady(): Boolean {
        val isReady = loadedAd != null
        logger.debug { readyMessage(isReady) }
        return isReady
    }

    /**
     * Must stay declared before loadCallback, because property initializers run top to bottom and
     * loadCallback calls start on this monitor; a null ad unit id is passed on through orEmpty.
     */
    private val qualityMonitor: AdQualityAdMonitor = AdQualityServiceProvider.service
        .monitor(
            AdQualityAdInfo(
                null,
                loadParams.adUnitId.orEmpty(),
                AdType.INTERSTITIAL,
                AdQualityMediation.ADMANAGER
            )
        )

    // The same callback is registered as load callback and AdQuality listener; the monitor hands back the callback to load with.
    private val loadCallback = AdManagerInterstitialLoadCallback().let { callback ->
        qualityMonitor.start(callback, callback) as InterstitialAdLoadCallback
    }


    /**
     * Only drops the ad reference, so isReady returns false afterwards; the monitor and
     * loadCallback are not touched.
     */
    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        loadedAd = null
    }

    override fun onLoad() {
        logger.debug { loadMessage() }

        // Extra params are applied first, then the request agent; the cast throws
        // ClassCastException if the chain returns a builder of another type.
        val requestBuilder = AdRequestBuilderHelper.build(AdManagerAdRequest.Builder(), loadParams.extraParams)
            .setRequestAgent(loadParams.requestAgent) as AdManagerAdRequest.Builder

        // Consent goes into its own Bundle, which is attached as AdMobAdapter network extras only
        // when ConsentBundleBuilder put something in it.
        val consentExtras = Bundle()
        ConsentBundleBuilder.putConsent(consentExtras, loadParams.consent, activityWeakReference)
        if (!consentExtras.isEmpty()) {
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, consentExtras)
        }

        val adRequest = requestBuilder.build()
        // Results arrive later on the shared loadCallback, so a second load that succeeds
        // overwrites loadedAd.
        AdManagerInterstitialAd.load(
            ActivityContextResolver.resolveContext(loadParams, activityWeakReference, applicationContext),
            loadParams.adUnitId,
            adRequest,
            loadCallback
        )
    }

    override fun onShowed(activity: Activity) {
        logger.debug { showMessage() }

        // The AdQuality check comes first, so a blocked show reports Blocked even with no ad
        // loaded; only an unblocked show with a null ad reports ShowFailed with code 0.
        if (qualityMonitor.canShow()) {
            val ad = loadedAd
                ?: return AdEventLogger.notifyShowFailed(this, AdapterShowError.ShowFailed(0, "Ad was null but not blocked"), logger)

            // A new content callback and paid-event listener are attached on every show, right
            // before show is called, so this showing's events reach this adapter.
            ad.fullScreenContentCallback = AdManagerInterstitialContentCallback(adapter = this)
            ad.onPaidEventListener = createPaidEventListener()
            ad.show(activity)
        } else {
            AdEventLogger.notifyShowFailed(this, AdapterShowError.Blocked("Blocked by AdQuality"), logger)
        }
    }

    private fun createPaidEventListener() = OnPaidEventListener { adValue ->
        reportPaidEvent(adValue)
    }

    /**
     * The impressionOnPaidEvent flag is also passed to the impression notification in the content
     * callback, so both notifications get the same setting.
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
     * One object acts as both the SDK load callback and the AdQuality listener, so block notices
     * and load results for this adapter arrive in the same place.
     */
    inner class AdManagerInterstitialLoadCallback : InterstitialAdLoadCallback(), AdQualityAdMonitorListener {
        override fun onAdBlocked(ad: AdQualityAdInfo) {
            logger.info { blockedMessage(ad) }
            // A block is reported as an expiration with a default AdapterExpirationInfo, not as a
            // load or show error.
            AdEventLogger.notifyExpired(this@AdManagerInterstitialAdapter, expirationHolder, AdapterExpirationInfo())
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            logger.info { failedLoadMessage(error, this@AdManagerInterstitialAdapter) }
            // The SDK error code and message are copied into RequestFailed unchanged.
            AdEventLogger.notifyLoadFailed(
                this@AdManagerInterstitialAdapter,
                AdapterLoadError.RequestFailed(
                    error.code,
                    errorDescription = error.message
                ),
                logger
            )
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // AdQuality may replace the loaded ad with the one it wants shown.
            loadedAd = (qualityMonitor.adToShow as InterstitialAd?) ?: interstitialAd
            // The log line and the loaded notification use the responseInfo of the ad the SDK
            // delivered, even when loadedAd holds the ad AdQuality returned.
            logger.info { loadedMessage(interstitialAd) }
            AdEventLogger.notifyLoaded(this@AdManagerInterstitialAdapter, interstitialAd.responseInfo, logger, null)
        }

        private fun loadedMessage(ad: InterstitialAd) =
            AdEventLogger.describeResponseInfo(ad.responseInfo)

        private fun failedLoadMessage(error: LoadAdError, adapter: AdManagerInterstitialAdapter) =
            AdEventLogger.describeLoadError(error, adapter.loadParams)

        private fun blockedMessage(adInfo: AdQualityAdInfo) =
            "onAdBlocked: ${adInfo.mediation} : ${adInfo.adUnitId}"
    }

    private fun loadMessage() = "Adapter load() called"
    private fun showMessage() = "Adapter show() called"
    private fun readyMessage(isReady: Boolean) = "Adapter isReady() called - Result: $isReady"
    private fun paidEventMessage(adValue: AdValue) =
        "onPaidEvent: currencyCode=${adValue.currencyCode}, precisionType=${adValue.precisionType}, valueMicros=${adValue.valueMicros}"
}
