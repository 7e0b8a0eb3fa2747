/*
 * Wraps an AppLovin banner view as a BannerAdapter. load() maps the requested size, builds an
 * AppLovinAdView for the zone, attaches three listeners and starts a request, then publishes the
 * view. SDK callbacks are passed on at the time they fire: load outcomes go to loadListener, and
 * fullscreen open/close, display failures and clicks go to showListener. A listener left null at
 * that moment simply misses the event. destroy() releases the view made by load().
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.api.Banner
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AppLovinBannerAdapter(
    private val loadParams: AppLovinZone,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    /**
     * Nothing in this class changes it, so it stays false.
     */
    override var networkImpressionAware: Boolean = false
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Null until load() runs, so destroy() before any load only logs.
     */
    private var adView: AppLovinAdView? = null

    override fun destroy() {
        XMediatorLogger.debug(Category.appLovin) { describeDestroy() }
        adView?.destroy()
    }

    override fun load() {
        XMediatorLogger.debug(Category.appLovin) { describeLoaded() }
        // Each of the three sizes gets its own AppLovin size, for example Mrec becomes
        // AppLovinAdSize.MREC.
        val appLovinSizes = when (bannerSize) {
                Banner.Size.Phone -> AppLovinAdSize.BANNER
                Banner.Size.Tablet -> AppLovinAdSize.LEADER
                Banner.Size.Mrec -> AppLovinAdSize.MREC
            }
        // Built with the stored application context. A freshly generated id keeps it from clashing
        // with other views in a layout.
        adView = AppLovinAdView(appLovinSizes, loadParams.zoneId, AppLovinInitializer.applicationContext).also {
            it.id = View.generateViewId()
            // The listeners are attached before loadNextAd(), so callbacks from this request reach
            // them.
            it.setAdLoadListener(adLoadListener)
            it.setAdViewEventListener(adViewEventListener)
            it.setAdClickListener(adClickListener)
            it.loadNextAd()
        }
        // The view is exposed as soon as the request starts, before the load succeeds or fails.
        view = adView
    }

    private val adLoadListener = object : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Banner adReceived zoneId: ${ad.zoneId}" }
            // Success is reported with an empty AdapterLoadInfo, so no price or extras reach the
            // caller.
            loadListener?.onLoaded(AdapterLoadInfo())
        }
        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(Category.appLovin) { "Banner failedToReceiveAd errorCode: $errorCode" }
            // AppLovin's integer error code is passed through unchanged as the RequestFailed code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    private val adViewEventListener = object : AppLovinAdViewEventListener {
        override fun adOpenedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "Banner adOpenedFullscreen zoneId: ${ad.zoneId}" }
            // Opening fullscreen from the banner counts as the show event, and closing it counts
            // as dismissal.
            showListener?.onShowed()
        }

        override fun adClosedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "Banner adClosedFullscreen zoneId: ${ad.zoneId}" }
            showListener?.onDismissed()
        }

        override fun adLeftApplication(ad: AppLovinAd, adView: AppLovinAdView) {
            // Only logged; no listener hears about it.
            XMediatorLogger.debug(Category.appLovin) { "Banner adLeftApplication zoneId: ${ad.zoneId}" }
        }

        override fun adFailedToDisplay(ad: AppLovinAd, adView: AppLovinAdView, code: AppLovinAdViewDisplayErrorCode) {
            // The AppLovin display code appears only in the log line, because ShowFailed is
            // created without it.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
            XMediatorLogger.warning(Category.appLovin) { "adFailedToDisplay: ${code.name}" }
        }
    }

    /**
     * This is a SAM lambda that hands each clicked ad to onAdClicked.
     */
    private val adClickListener = AppLovinAdClickListener {
        onAdClicked(it)
    }

    private fun onAdClicked(ad: AppLovinAd) {
        XMediatorLogger.debug(Category.appLovin) { describeClick(ad) }
        showListener?.onClicked()
    }

    private fun describeLoaded() = "Banner onLoaded zoneId: ${loadParams.zoneId}"
    private fun describeDestroy() = "Banner onDestroy zoneId: ${loadParams.zoneId}"
    private fun describeClick(ad: AppLovinAd) = "Banner onClicked zoneId: ${ad.zoneId}"
}
