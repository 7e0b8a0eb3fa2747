/*
 * Builds and loads a Google Ad Manager banner view and forwards its callbacks to the adapter's
 * listeners. load() resolves a context, creates the AdManagerAdView, maps the banner size,
 * attaches an AdMobEventListener and a paid-event listener, registers the view with the ad quality
 * monitor, then sends a request carrying extras and consent. The event listener reads
 * adManagerView, loadParams, logger and expirationHolder back from this adapter, which is why
 * those members are not private. Impressions come either from the SDK impression callback or from
 * paid events, depending on loadParams.impressionOnPaidEvent.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.api.Banner
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

internal class AdMobBannerAdapter(
    private val bannerSize: BannerSize,
    val loadParams: AdLoadParams,
    private val application: Application,
    val logger: AdLogger,
    private val activityRef: WeakReference<Activity>
) : BannerAdapter, Expirable {

    override var networkImpressionAware: Boolean = true
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    /**
     * Delegates to expirationHolder, so the listener set here is the same one AdMobEventListener
     * reaches when it passes the holder to AdEventLogger.notifyExpired.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.listener = value
        }

    /**
     * Stays null until load() runs, so destroy() called before load() touches no view.
     */
    var adManagerView: AdManagerAdView? = null
    val expirationHolder = ExpirationHolder()
    private val adListener = AdMobEventListener(this)
    /**
     * Created once per adapter; the lambda hands this adapter to the companion handler, which
     * reads showListener at the moment each paid event arrives.
     */
    private val paidEventListener = OnPaidEventListener { value -> handlePaidEvent(this, value) }

    override fun destroy() {
        logger.debug { describeDestroy() }
        adManagerView?.destroy()
    }

    /**
     * Each call creates a fresh AdManagerAdView and stores it in adManagerView before any listener
     * or request is attached to it.
     */
    override fun load() {
        logger.debug { describeLoad() }

        val context = ActivityContextResolver.resolveContext(
            loadParams,
            activityRef,
            application
        )
        val adView = AdManagerAdView(context)
        adManagerView = adView
        // Maps the three sizes to the standard Google sizes: Tablet to leaderboard (728x90), Phone
        // to banner (320x50) and Mrec to medium rectangle (300x250).
        val bannerSizeMapped = when (bannerSize) {
            Banner.Size.Tablet -> AdSize.LEADERBOARD
            Banner.Size.Phone -> AdSize.BANNER
            Banner.Size.Mrec -> AdSize.MEDIUM_RECTANGLE
        }
        adView.setAdSizes(bannerSizeMapped)
        adView.adUnitId = loadParams.adUnitId
        adView.adListener = adView.adListener
        // FOCUS_BLOCK_DESCENDANTS keeps views inside the banner from taking focus when loadParams
        // asks for it.
        if (loadParams.blockDescendantFocus) {
            adView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
        // Both listeners are attached before the monitor starts and before loadAd, so no load or
        // paid callback can arrive unobserved.
        adManagerView?.adListener = adListener
        adManagerView?.setOnPaidEventListener(paidEventListener)

        val adQualityMonitor = AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(
                adView,
                adView.adUnitId,
                AdType.BANNER,
                AdQualityMediation.ADMANAGER
            )
        )
        // monitor may return null, in which case nothing is started; the same AdMobEventListener
        // fills both arguments because it implements both AdListener and
        // AdQualityAdMonitorListener.
        adQualityMonitor?.start(adListener, adListener)

        val adRequest =
            AdRequestBuilderHelper.build(
                AdManagerAdRequest.Builder(),
                loadParams.extraParams
            )
                .setRequestAgent(loadParams.requestAgent)
                .apply {
                    val bundle = Bundle()
                    ConsentBundleBuilder.putConsent(bundle, loadParams.consent, activityRef)
                    // The consent bundle is added as AdMobAdapter network extras only when
                    // ConsentBundleBuilder wrote at least one key, so requests without consent
                    // data carry no empty extras.
                    if (!bundle.isEmpty) {
                        addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                    }
                }
                .build()
        adManagerView?.loadAd(adRequest)
        // view is exposed as soon as the request is sent; whether it holds an ad is reported later
        // through the listener's load callbacks.
        view = adManagerView
    }

    companion object {
        private fun describeDestroy() = "Adapter destroy() called"

        private fun describeLoad() = "Adapter load() called"

        /**
         * Logs every paid event, but reports a network impression only when impressionOnPaidEvent
         * is true, with valueMicros divided by 1000: 2500 micros becomes 2.5. Without a show
         * listener the missing listener is logged instead.
         */
        private fun handlePaidEvent(
            adapter: AdMobBannerAdapter,
            value: AdValue
        ) {
            adapter.logger.debug { describePaidEvent(value) }

            if (!adapter.loadParams.impressionOnPaidEvent) {
                return
            }

            adapter.showListener?.onNetworkImpression(
                AdapterImpressionInfo(value.valueMicros.toFloat() / 1000, emptyMap())
            ) ?: AdEventLogger.logMissingListener(adapter.logger, "onPaidEvent")
        }

        private fun describePaidEvent(value: AdValue) = "onPaidEvent: currencyCode=${value.currencyCode}, precisionType=${value.precisionType}, valueMicros=${value.valueMicros}"
    }
}
