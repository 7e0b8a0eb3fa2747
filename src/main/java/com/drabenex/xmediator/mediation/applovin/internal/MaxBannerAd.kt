/*
 * Wraps an AppLovin MAX banner view so the mediation core can load it, embed its view and learn
 * when it expires. bindListenerAndLoad must be called first. It picks a MAX format from the banner
 * size, builds a BannerAdView wired to a single inner listener, applies the retry and auto-refresh
 * extras, registers the view with the ad quality monitor and then loads. MAX callbacks reach
 * AdListenerImpl, which sends load results to the LoadCallback, clicks, display failures and
 * revenue to showListener, and ad quality blocks to the expiration relay. The view reports attach,
 * detach and visibility changes back to its owner, which starts or stops auto-refresh.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.api.Banner
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal class MaxBannerAd(
    private val adUnitId: String,
    private val placement: String?,
    private val bannerSize: BannerSize,
    private val category: Category,
    private val localExtraParams: Map<String, Any>,
    private val autoRefresh: Boolean,
    private val visibilityAware: Boolean,
    private val disableAutoRetry: Boolean
) : Loadable, Embeddable, Expirable {

    // State
    private var adView: BannerAdView? = null
    /**
     * Set by bindListenerAndLoad and cleared by destroy, so load results that arrive after destroy
     * are dropped.
     */
    private var adListener: LoadCallback? = null
    private val expirationHandler = ExpirationRelay()
    override var view: View? = null
    /**
     * Reads and writes go through the relay, so an expiry from onAdBlocked reaches whichever
     * listener is attached at that moment; destroy detaches it.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = expirationHandler.downstream
        set(value) = expirationHandler.attach(value)
    override var networkImpressionAware: Boolean = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    
    fun describe(): String {
        return "bid id:  $adUnitId ad type: Banner"
    }
    
    fun bindListenerAndLoad(listener: LoadCallback) {
        adListener = listener

        val adHandler = AdListenerImpl()
        // Any size other than the three listed falls back to the standard banner format.
        val adFormat = when (bannerSize) {
            Banner.Size.Phone -> MaxAdFormat.BANNER
            Banner.Size.Mrec -> MaxAdFormat.MREC
            Banner.Size.Tablet -> MaxAdFormat.LEADER
            else -> MaxAdFormat.BANNER
        }
        
        // One AdListenerImpl instance is the ad listener, the revenue listener and later the ad
        // quality callback.
        val bannerAdView = BannerAdView(adUnitId, adFormat).apply {
            setListener(adHandler)
            setRevenueListener(adHandler)
            placement?.let { this.setPlacement(it) }
        }
        adView = bannerAdView

        if (disableAutoRetry) {
            XMediatorLogger.debug(category, message = { "${describe()} - disable auto retry" })
            adView?.setExtraParameter("disable_auto_retries", "true")
        }
        // With visibilityAware, refresh starts paused until the view is attached or becomes
        // visible. Without it, refresh is stopped once here, and only when autoRefresh is false;
        // the view callbacks never resume it, because updateAutoRefresh does nothing in that mode.
        adView?.let { ad ->
            if (visibilityAware) {
                ad.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                updateAutoRefresh(visible = false)
            } else {
                if (!autoRefresh) {
                    ad.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                    stopAutoRefresh()
                }
            }
            // Once owner is set, the view's attach and visibility events reach updateAutoRefresh;
            // before this they change nothing.
            ad.owner = this
        }
        view = adView

        // The safe call skips start when monitor returns null, leaving the view untracked.
        AdQualityServiceProvider.service.monitor(AdQualityAdInfo(bannerAdView, bannerAdView.adUnitId, AdType.BANNER, AdQualityMediation.MAX))
            ?.start(adHandler, adHandler)

        // Runs after adView is assigned, because load does nothing while adView is null.
        load()
    }

    /**
     * Acts only when visibilityAware. Visible with autoRefresh starts refresh, and hidden always
     * stops it. Visible with autoRefresh false matches neither branch, so refresh stays stopped
     * from bind time.
     */
    private fun updateAutoRefresh(visible: Boolean) {
        if (visibilityAware) {
            if (autoRefresh && visible) {
                startAutoRefresh()
            } else if (!visible) {
                stopAutoRefresh()
            }
        }
    }
    
    private fun startAutoRefresh() {
        XMediatorLogger.debug(category, message = { "${describe()} - start autorefresh" })
        adView?.startAutoRefresh()
    }
    
    private fun stopAutoRefresh() {
        XMediatorLogger.debug(category, message = { "${describe()} - stop autorefresh" })
        adView?.stopAutoRefresh()
    }
    
    /**
     * The MAX view itself is destroyed only when the network-wide destroyBannerEnabled flag is on.
     * The callback, relay listener and adView reference are cleared either way, so later MAX
     * callbacks find no LoadCallback.
     */
    override fun destroy() {
        if (XMediatorMaxMediationNetwork.destroyBannerEnabled) {
            XMediatorLogger.debug(category, message = { "${describe()} destroy" })
            adView?.destroy()
        }
        adListener = null
        expirationHandler.attach(null)
        adView = null
    }
    
    /**
     * Local extra parameters are applied again before every loadAd. Before bind or after destroy,
     * adView is null and nothing happens.
     */
    override fun load() {
        localExtraParams.forEach {
            adView?.setLocalExtraParameter(it.key, it.value)
        }
        adView?.loadAd()
    }

    private inner class AdListenerImpl : MaxAdViewAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {

        // MaxAdViewAdListener
        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category, message = { "${describe()} - Loaded  with bidInfo: ${ad.describeAd()}" })
            XMediatorLogger.info(LogTags.waterfall) { "Load: ${ad.waterfall}" }
            adListener?.onLoaded(ad)
        }

        /**
         * The MAX error code, its message and the mediated network's message are carried into
         * RequestFailed for the LoadCallback.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(category, message = { "${describe()} onAdLoadFailed with error: ${error.describeError()}" })
            XMediatorLogger.info(LogTags.waterfall) { "Failed: ${error.waterfall}" }
            adListener?.onLoadFailed(
                AdapterLoadError.RequestFailed(
                    error.code,
                    error.message,
                    error.mediatedNetworkErrorMessage
                )
            )
        }

        /**
         * Display and hide events are ignored for banners.
         */
        override fun onAdDisplayed(ad: MaxAd) { }

        override fun onAdHidden(ad: MaxAd) { }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category, message = { "${describe()} onAdDisplayFailed with error: ${error.describeError()}" })
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.code,
                    error.message
                )
            )
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category, message = { "${describe()} onAdClicked" })
            showListener?.onClicked()
        }

        override fun onAdExpanded(ad: MaxAd) {
            XMediatorLogger.debug(category, message = { "${describe()} onAdExpanded" })
        }

        override fun onAdCollapsed(ad: MaxAd) {
            XMediatorLogger.debug(category, message = { "${describe()} onAdCollapsed" })
        }

        // AdQualityAdMonitorListener
        override fun onAdBlocked(ad: AdQualityAdInfo) {
            // An ad quality block is reported as expiry through the relay, with a default
            // AdapterExpirationInfo.
            XMediatorLogger.info(category, message = { "${describe()} onAdBlocked for adUnit: ${ad.adUnitId}" })
            expirationHandler.onExpired(AdapterExpirationInfo())
        }

        // MaxAdRevenueListener
        override fun onAdRevenuePaid(ad: MaxAd) {
            // The revenue callback serves as the network impression: the CPM from getCpm plus the
            // sub-network name under "reported_sub_network".
            XMediatorLogger.info(category, message = { "${describe()} - onAdRevenuePaid  with bidInfo: ${ad.describeAd()}" })
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    ad.getCpm(),
                    mapOf("reported_sub_network" to ad.networkName)
                )
            )
        }
    }

    /**
     * The view is built with the context resolved from the initializer's application context. It
     * forwards window attach, detach and visibility changes to owner after the superclass has
     * handled them.
     */
    private class BannerAdView(adUnitId: String, adFormat: MaxAdFormat) : MaxAdView(adUnitId, adFormat, XMediatorMaxMediationNetwork.resolveContext(AppLovinInitializer.applicationContext)) {
        internal var owner: MaxBannerAd? = null
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            owner?.updateAutoRefresh(visible = true)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            owner?.updateAutoRefresh(visible = false)
        }

        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            // Only View.VISIBLE counts as visible, so INVISIBLE and GONE both stop refresh.
            owner?.updateAutoRefresh(visible = visibility == View.VISIBLE)
        }

    }

    /**
     * Receives the outcome of the load started by bindListenerAndLoad.
     */
    internal interface LoadCallback {
        fun onLoaded(ad: MaxAd)
        fun onLoadFailed(error: AdapterLoadError.RequestFailed)
    }
}
