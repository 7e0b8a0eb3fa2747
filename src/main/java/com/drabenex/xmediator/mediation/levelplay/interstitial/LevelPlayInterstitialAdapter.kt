/*
 * Adapts a LevelPlay interstitial ad to the mediation core's interstitial adapter contract, with
 * an ad-quality monitor in between. Construction registers APS data for the slot, builds the ad
 * with an optional bid floor and creates a monitor for it. onLoad wraps the inner Listener through
 * that monitor, installs it on the ad, starts loading and subscribes to LevelPlay's process-wide
 * impression events. LevelPlay callbacks reach the core's load and show listeners through the
 * Listener, while later info changes wait in pendingLoadInfo until pulled, and every show passes
 * the monitor's canShow gate first.
 */
package com.drabenex.xmediator.mediation.levelplay.interstitial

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
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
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
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

/**
 * Beyond plain interstitial behaviour, it accepts shows tagged with an ad space, reports load-info
 * updates on demand and exposes an expiration listener.
 */
class LevelPlayInterstitialAdapter(
    private val loadParams: LevelPlayLoadParams,
) : InterstitialAdapter(), ShowableFromAdSpace, AdapterLoadInfoProvider, Expirable {

    private val interstitial: LevelPlayInterstitialAd
    /**
     * This wrapper is what the Listener calls on expiry; the core's own listener is only its
     * delegate, set and read through expirationListener.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()
    private val listener = Listener()
    private val monitor: AdQualityAdMonitor
    /**
     * Taken from the last load or info-change callback and compared against global impression
     * events, so that impressions belonging to other ads are ignored.
     */
    private var auctionId: String? = null
    /**
     * Holds the listener returned by monitor.start, which is the one actually installed on the ad,
     * not the bare Listener.
     */
    private var wrappedListener: LevelPlayInterstitialAdListener? = null
    /**
     * Starts as Unchanged; onAdInfoChanged replaces it with an Updated value, and reading
     * updatedLoadInfo hands it out once and resets it.
     */
    private var pendingLoadInfo: MediationAdapterProperty<AdapterLoadInfo> =
        MediationAdapterProperty.Unchanged

    init {
        // APS data for the slot is set before the ad object exists; the monitor is built last
        // because it needs the created ad instance.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        interstitial = LevelPlayInterstitialAd(loadParams.adUnitId, buildConfig())
        monitor = AdQualityServiceProvider.service.monitor(interstitial.toAdQualityAdInfo())
    }

    private fun buildConfig(): LevelPlayInterstitialAd.Config {
        return LevelPlayInterstitialAd.Config.Builder().apply {
            // A null priceFloor leaves the config without a floor; a priceFloor of 1.5 results in
            // setBidFloor(1.5).
            loadParams.priceFloor?.let { bidFloor ->
                setBidFloor(bidFloor)
            }
        }.build()
    }

    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) {
            replayOnceExpirationListener.delegate = value
        }

    /**
     * Reading has a side effect: after one info change, the first read returns Updated and a
     * second read returns Unchanged until the next change.
     */
    override val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo> get() {
        val loadInfo = pendingLoadInfo
        pendingLoadInfo = MediationAdapterProperty.Unchanged
        return loadInfo
    }

    override fun isReady(): Boolean = interstitial.isAdReady()

    /**
     * Undoes the registrations made in onLoad: the global impression listener and the ad listener
     * are both removed, so later LevelPlay events no longer reach this adapter's listeners.
     */
    override fun onDestroy() {
        LevelPlay.removeImpressionDataListener(listener)
        interstitial.setListener(null)
        wrappedListener = null
    }

    override fun onLoad() {
        XMediatorLogger.info(debugCategory) { "~Interstitial ${hashCode()} called onLoad with params: $loadParams" }
        // The same Listener serves as both the ad listener and the monitor listener; the cast
        // requires the monitor to return a LevelPlayInterstitialAdListener, or it throws
        // ClassCastException.
        wrappedListener = monitor.start(listener, listener) as LevelPlayInterstitialAdListener
        interstitial.setListener(wrappedListener)
        interstitial.loadAd()
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) {
        internalShow(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        internalShow(activity, adSpace)
    }

    /**
     * adSpace stays null for the plain show overload. When the monitor refuses, showAd is never
     * called and the show listener receives a Blocked error instead.
     */
    private fun internalShow(activity: Activity, adSpace: String? = null) {
        if (monitor.canShow()) {
            interstitial.showAd(activity, adSpace)
        } else {
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
        }
    }

    private fun LevelPlayInterstitialAd.toAdQualityAdInfo() = AdQualityAdInfo(
        this,
        loadParams.adUnitId,
        AdType.INTERSTITIAL,
        AdQualityMediation.LEVELPLAY,
    )

    /**
     * Receives three kinds of events (ad lifecycle, ad-quality blocks and global impressions) and
     * translates each into calls on the core's listeners.
     */
    private inner class Listener : LevelPlayInterstitialAdListener,
        AdQualityAdMonitorListener,
        LevelPlayImpressionDataListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoaded: $adInfo" }
            // The network name and eCPM-based extras given here are also rebuilt the same way in
            // onAdInfoChanged, so both paths report identical shapes.
            loadListener?.onLoaded(AdapterLoadInfo(networkName = adInfo.adNetwork, extras = adInfo.getEcpm().toExtrasMap()))
        }

        // The LevelPlay error code and message are passed through unchanged inside a RequestFailed
        // error.
        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "~Interstitial onAdDisplayFailed: $error - $adInfo" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.getErrorMessage()
                )
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdInfoChanged: $adInfo" }
            // Stored instead of pushed; the caller pulls it through updatedLoadInfo.
            pendingLoadInfo = MediationAdapterProperty.Updated(
                AdapterLoadInfo(networkName = adInfo.adNetwork, extras = adInfo.getEcpm().toExtrasMap())
            )
        }

        // An ad-quality block is reported to the core as an expiration with default info, not as a
        // show or load failure.
        override fun onAdBlocked(ad: AdQualityAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdBlocked for adUnitId: ${ad.adUnitId}" }
            replayOnceExpirationListener.onExpired(AdapterExpirationInfo())
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // Both checks must pass: only interstitial impressions from the auction recorded in
            // auctionId are forwarded, since this listener sees impressions for every LevelPlay ad
            // in the process.
            if (impressionData.adFormat == "interstitial" && impressionData.auctionId == auctionId) {
                XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }
    }
}
