/*
 * Drives a single MAX interstitial. start() records the load callback, builds the
 * MaxInterstitialAd, registers it with an AdQuality monitor, wires the listeners, optionally
 * disables auto retries, and then loads, so start must come before load, show or isReady can do
 * anything. The inner AdListener routes MAX events three ways: load outcomes go to the
 * LoadCallback, display events go to showListener, and AdQuality blocks go to the expiration
 * relay. Showing is gated on the monitor's canShow. When the creative-type flag is on, showing
 * also starts AppLovinHtmlInjector, whose last detected classification is attached to revenue
 * impressions. destroy clears all of this per-ad state.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/**
 * localExtraParams are reapplied before every load, whereas disableAutoRetry is applied once, in
 * start.
 */
internal class MaxInterstitialHandler(
    private val adUnitId: String,
    private val category: Category,
    private val localExtraParams: Map<String, Any>,
    private val disableAutoRetry: Boolean,
) : Showable,
    Loadable,
    ShowableFromAdSpace,
    Expirable {

    private var ad: MaxInterstitialAd? = null
    /**
     * This is set by start and cleared by destroy, and MAX load callbacks arriving while it is
     * null are dropped.
     */
    private var listener: LoadCallback? = null
    /**
     * The relay holds the downstream expiration listener, so expirationListener reads and writes
     * go through it.
     */
    private val expiration = ExpirationRelay()

    /**
     * This stays null until start, and while it is null, showAd reports Blocked because the
     * canShow() == true check fails.
     */
    private var monitor: AdQualityAdMonitor? = null

    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    /**
     * A single instance serves as the MAX listener (after the monitor wraps it), the revenue
     * listener and the AdQuality listener.
     */
    private inner class AdListener : MaxAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {

        override fun onAdBlocked(ad: AdQualityAdInfo) {
            XMediatorLogger.info(category) { "$describe onAdBlocked for adUnit: ${ad.adUnitId}" }
            // A block is reported as an expiration with default info rather than as a show error.
            expiration.onExpired(AdapterExpirationInfo())
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) { "$describe onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) { "$describe onAdDisplayFailed with error: ${error.describeError()}" }
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                // This stops the HTML detection that showAd started, as onAdHidden also does.
                AppLovinHtmlInjector.stop()
            }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(category) { "$describe onAdDisplayed" }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(category) { "$describe onAdHidden" }
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                AppLovinHtmlInjector.stop()
            }

            showListener?.onDismissed()
        }

        override fun onAdLoadFailed(ad: String, error: MaxError) {
            XMediatorLogger.info(category) { "$describe onAdLoadFailed with error: ${error.describeError()}" }
            // The MAX waterfall is also logged under the load category, in addition to this
            // handler's category.
            XMediatorLogger.info(Category.load) { "Failed: ${error.waterfall}" }

            // Only the LoadCallback from start hears of load failures; this class never calls
            // loadListener.
            listener?.onAdLoadFailed(
                AdapterLoadError.RequestFailed(
                    error.code,
                    error.message,
                    error.mediatedNetworkErrorMessage,
                )
            )
        }

        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) { "$describe - Loaded  with bidInfo: ${ad.describeAd()}" }
            XMediatorLogger.info(Category.load) { "Load: ${ad.waterfall}" }

            listener?.onAdLoaded(ad)
        }

        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) { "$describe - onAdRevenuePaid  with bidInfo: ${ad.describeAd()}" }
            val extras = mapOf("reported_sub_network" to ad.networkName)
            var impressionInfo = AdapterImpressionInfo(ad.getCpm(), extras)
            // For example, a classification of CTA gives extras of reported_sub_network plus
            // creative_type "cta"; any other value, including none, gives "unk".
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                // The extras are copied into a mutable HashMap so creative_type can be added, and
                // the impression info is rebuilt with the same eCPM.
                val creativeExtras = HashMap(impressionInfo.extras)
                // The classification comes from a shared holder that onDetectionChanged writes, so
                // it holds the most recent detection.
                creativeExtras["creative_type"] = when (AppLovinHtmlInjector.ClassificationHolder.type) {
                    HtmlType.CTA -> "cta"
                    HtmlType.NXT -> "nxt"
                    else -> "unk"
                }
                impressionInfo = AdapterImpressionInfo(impressionInfo.ecpm, creativeExtras)
            }
            showListener?.onNetworkImpression(impressionInfo)
        }
    }

    private val describe get() = "bid id:  $adUnitId ad type: Interstitial"

    override fun destroy() {
        // When this flag is off, the MAX ad is not destroyed; the reference is only dropped below.
        if (XMediatorMaxMediationNetwork.destroyFullscreenEnabled) {
            XMediatorLogger.debug(category) { "$describe destroy" }
            ad?.destroy()
        }
        if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
            AppLovinHtmlInjector.stop()
        }
        // Nulling these makes late MAX callbacks drop silently and makes isReady, load and show
        // inert until start runs again.
        listener = null
        expiration.attach(null)
        monitor = null
        ad = null
    }

    override var expirationListener: AdapterExpirationListener?
        get() = expiration.downstream
        set(value) {
            expiration.attach(value)
        }

    override fun isReady(): Boolean {
        // This is false before start and after destroy.
        return ad?.isReady ?: false
    }

    override fun load() {
        // Extras are set before every loadAd call, and both steps are skipped when no ad exists.
        localExtraParams.forEach { (key, value) ->
            ad?.setLocalExtraParameter(key, value)
        }

        ad?.loadAd()
    }

    private fun onDetectionChanged(className: String, onType: HtmlType) {
        AppLovinHtmlInjector.ClassificationHolder.type = onType
        XMediatorLogger.info(category) { "$className - Detected: $onType" }
    }

    private fun showAd(activity: Activity, adSpace: String?) {
        // A missing monitor is treated like canShow() returning false.
        if (monitor?.canShow() == true) {
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                val className = "$describe ButtonDetect"
                // Detection starts before the ad is shown, so it runs during display until
                // onAdHidden or onAdDisplayFailed stops it.
                AppLovinHtmlInjector.start(
                    activity.application,
                    category,
                    className,
                    XMediatorMaxMediationNetwork.logHtmlEnabled,
                ) { onDetectionChanged(className, it) }
            }
            // With an ad space, MAX receives it as the placement together with the activity.
            if (adSpace != null) {
                ad?.showAd(adSpace, activity)
            } else {
                ad?.showAd(activity)
            }
        } else {
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
        }
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        showAd(activity, adSpace)
    }

    override fun show(activity: Activity) {
        showAd(activity, null)
    }

    /**
     * Each call replaces the load callback, the ad and the monitor with new ones built from this
     * handler's settings.
     */
    fun start(listener: LoadCallback) {
        this.listener = listener

        val adListener = AdListener()

        val interstitialAd = MaxInterstitialAd(adUnitId, XMediatorMaxMediationNetwork.resolveContext(AppLovinInitializer.applicationContext))
        ad = interstitialAd
        monitor = AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(
                mediatedAd = interstitialAd,
                adUnitId = interstitialAd.adUnitId,
                adType = AdType.INTERSTITIAL,
                mediation = AdQualityMediation.MAX
            )
        )

        // The ad reports its events through the listener handed back by the AdQuality monitor.
        val adQualityListener = monitor?.start(adListener, adListener) as MaxAdListener

        // Lifecycle events pass through the monitor's wrapper, while revenue events reach
        // adListener directly.
        ad?.setListener(adQualityListener)
        ad?.setRevenueListener(adListener)

        if (disableAutoRetry) {
            XMediatorLogger.debug(category) {
                "$describe - Disabling auto retry"
            }
            // This is set before the load() call below, so it already applies to the first
            // request.
            ad?.setExtraParameter("disable_auto_retries", "true")
        }

        // The first request is issued right away, so callers get a load outcome through the given
        // callback.
        load()
    }

    /**
     * Load outcomes reach the adapter layer through this interface, which is separate from
     * loadListener.
     */
    interface LoadCallback {
        fun onAdLoaded(ad: MaxAd)

        fun onAdLoadFailed(error: AdapterLoadError.RequestFailed)
    }
}
