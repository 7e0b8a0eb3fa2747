/*
 * Adapts a Vungle BannerAd to the mediation core's BannerAdapter contract. load() builds a
 * BannerAd from a chosen context, the placement id and a size mapped from the requested banner
 * size, attaches the shared listener and starts loading with the ad markup. Listener callbacks
 * forward load results, impressions, clicks, show failures and dismissals to whichever
 * loadListener and showListener are set at that moment, and publish the banner view once loading
 * succeeds. destroy() finishes the ad and clears every reference.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

class VungleBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Stays null until onAdLoaded copies the banner's view, and destroy() resets it to null.
     */
    override var view: View? = null
    override var networkImpressionAware = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Set by load(), cleared by destroy(), and read by the listener callbacks.
     */
    private var vungleBanner: BannerAd? = null

    /**
     * Computed on each access; any BannerSize other than the three listed falls back to BANNER.
     */
    private val adSize: BannerAdSize
        get() = when (bannerSize) {
            Banner.Size.Phone -> BannerAdSize.BANNER
            Banner.Size.Tablet -> BannerAdSize.BANNER_LEADERBOARD
            Banner.Size.Mrec -> BannerAdSize.VUNGLE_MREC
            else -> BannerAdSize.BANNER
        }

    /**
     * Falls back to the application when the activity has already been collected, so a missing
     * activity never blocks loading.
     */
    private fun provideContext(): Context {
        return if (loadParams.useApplicationContextForBanner) {
            XMediatorLogger.debug(Category.vungle) { "Using application context to load banner ad." }
            application
        } else activityWeakReference.get() ?: application
    }

    /**
     * One listener object is reused for each BannerAd this adapter creates; callbacks with nothing
     * to report to the core only log.
     */
    private val bannerListener: BannerAdListener = object : BannerAdListener {

        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            // Taken from vungleBanner rather than baseAd, so it reflects whichever banner is
            // stored when the callback arrives.
            view = vungleBanner?.bannerView
            // The creative id is null if destroy() cleared vungleBanner before this callback ran.
            loadListener?.onLoaded(AdapterLoadInfo(vungleBanner?.creativeId))
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) { "Banner.LoadOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // Vungle's error code and message pass unchanged into RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, errorDescription = adError.errorMessage))
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.vungle) { "Banner.ShowOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // Uses localizedMessage here, while the load failure path uses errorMessage.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code, adError.localizedMessage))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.OnNetworkImpression for: ${baseAd.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnClicked for: ${baseAd.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnLeftApplication for: ${baseAd.placementId}" }
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnShowed for: ${baseAd.placementId}" }
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnDismissed for: ${baseAd.placementId}" }
            showListener?.onDismissed()
        }
    }

    /**
     * finishAd must run before the reference is cleared, otherwise the null-safe call would do
     * nothing; detaching the listener stops later callbacks from reaching the core listeners. A
     * second call is harmless because every step is null-safe.
     */
    override fun destroy() {
        vungleBanner?.finishAd()
        vungleBanner?.adListener = null
        vungleBanner = null
        view = null
    }

    override fun load() {
        vungleBanner = BannerAd(
            provideContext(),
            loadParams.placementId,
            adSize
        ).apply {
            // Attached before load() starts so that a fast load result is not missed.
            adListener = bannerListener
            load(loadParams.adMarkup)
        }
    }
}
