/*
 * Adapts a LevelPlay banner view to the mediator's banner and expiration contracts. load builds
 * the view from the banner size and load params, passes on any stored APS response, sets
 * autorefresh and wires the inner Listener in through an ad quality monitor before starting the
 * load. Listener forwards load results, clicks, expands and collapses to loadListener and
 * showListener. Impressions arrive separately through onAdImpression, after onAdLoaded has
 * registered this adapter with LevelPlayBannerHandler by auction id. Ad quality blocks are
 * reported as expiration, and destroy unregisters the adapter and destroys the view.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.utils.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData

internal class LevelPlayBannerAdapter(
    private val application: Application,
    private val bannerSize: BannerSize,
    private val loadParams: LevelPlayLoadParams
) : BannerAdapter, Expirable {

    private var bannerView: LevelPlayBannerAdView? = null
    private var monitor: AdQualityAdMonitor? = null
    private var listenerWrapper: LevelPlayBannerAdViewListener? = null

    /**
     * expirationListener only reads and writes this wrapper's delegate, so blocked-ad events from
     * Listener go through the wrapper to whatever listener is set there.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()

    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) {
            replayOnceExpirationListener.delegate = value
        }

    /**
     * Always true here, because impressions are reported to showListener.onNetworkImpression from
     * onAdImpression.
     */
    override var networkImpressionAware = true

    private val listener = Listener()

    /**
     * The bid floor and placement name are set only when present in loadParams. The floor is
     * converted to Double for the builder.
     */
    private fun buildConfig(): LevelPlayBannerAdView.Config = run {
        LevelPlayBannerAdView.Config.Builder().apply {
            setAdSize(bannerSize.toLevelPlayAdSize())
            loadParams.priceFloor?.let { setBidFloor(it.toDouble()) }
            loadParams.adSpace?.let { setPlacementName(it) }
        }.build()
    }

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override var view: View? = null

    override fun destroy() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner destroy" }
        // Unregistering first stops the handler from routing later impressions to this adapter.
        // Clearing bannerView makes a repeated destroy skip the view.
        LevelPlayBannerHandler.unregister(this)
        bannerView?.destroy()
        bannerView = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner load" }

        val bannerView = LevelPlayBannerAdView(application, loadParams.adUnitId, buildConfig())
        // This runs after the view exists but before loadAd, so any APS response stored for this
        // slot goes to LevelPlay ahead of this request and is then dropped from the store.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)

        // The autorefresh flag only chooses between resuming and pausing refresh on the new view.
        if (loadParams.enableAutorefresh) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner - Resume autorefresh" }
            bannerView.resumeAutoRefresh()
        } else {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner - Pause autorefresh" }
            bannerView.pauseAutoRefresh()
        }

        // The monitor is built from the view, its ad unit id, the banner type and LevelPlay as the
        // mediation.
        monitor = AdQualityServiceProvider.service.monitor(bannerView.toAdQualityAdInfo())

        // The view receives whatever listener start returns for the inner Listener, and that same
        // object is kept in listenerWrapper.
        val bannerListener = monitor?.start(listener, listener) as LevelPlayBannerAdViewListener

        bannerView.setBannerListener(bannerListener)
        listenerWrapper = bannerListener
        // The fields are set before loadAd, so callbacks from the load find bannerView and view
        // already assigned.
        this.bannerView = bannerView
        view = bannerView
        bannerView.loadAd()
    }

    private inner class Listener : LevelPlayBannerAdViewListener, AdQualityAdMonitorListener {
        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoadFailed: $error" }
            // LevelPlay's error code and message are carried unchanged into RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayed: $adInfo" }
        }

        override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdLeftApplication: $adInfo" }
        }

        override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdExpanded: $adInfo" }
            // An expand is reported as a show and a collapse as a dismiss. A plain display only
            // logs.
            showListener?.onShowed()
        }

        override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdCollapsed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoaded: $adInfo" }
            // Registering happens before loadListener is told, so the handler can match an
            // impression for this auction id to this adapter.
            LevelPlayBannerHandler.registerForImpression(adInfo.auctionId, this@LevelPlayBannerAdapter)
            // The extras map is built from the eCPM read from adInfo.
            loadListener?.onLoaded(AdapterLoadInfo(null, adInfo.adNetwork, adInfo.getEcpm().toExtrasMap()))
        }

        override fun onAdBlocked(ad: AdQualityAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdBlocked for adUnitId: ${ad.adUnitId}" }
            // A blocked ad is reported as expired, not as a load or show error.
            replayOnceExpirationListener.onExpired(AdapterExpirationInfo())
        }
    }

    /**
     * This is not a view listener callback. The impression reaches the adapter separately and is
     * converted to the mediator's impression info for showListener.
     */
    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "~Banner onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    private fun LevelPlayBannerAdView.toAdQualityAdInfo() = AdQualityAdInfo(
        mediatedAd = this,
        adUnitId = loadParams.adUnitId,
        adType = AdType.BANNER,
        mediation = AdQualityMediation.LEVELPLAY
    )
}
