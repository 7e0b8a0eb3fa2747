/*
 * Wraps one AppLovin MAX rewarded ad for the mediation core. loadWithListener first claims the ad
 * unit in a registry shared by every instance, then creates the MaxRewardedAd, routes its
 * callbacks through an ad quality monitor, and loads. Load results go to the LoadListener, while
 * show, click, reward and impression events go to the listeners the core sets. Showing requires a
 * monitor that allows it, and may start HTML detection whose result tags the impression's
 * creative_type. The registry claim is released on load failure, hide, display failure or destroy,
 * so the same ad unit can be loaded again.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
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
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

import java.util.HashMap

internal class ApplovinRewardedAd(
    private val adUnitId: String,
    private val category: Category,
    private val localExtraParams: Map<String, Any>,
    private val disableAutoRetry: Boolean
) : Showable, Loadable, Rewardable, ShowableFromAdSpace, Expirable {

    /**
     * Stays null until loadWithListener registers successfully, and becomes null again after
     * destroy, so every use of it is null-safe.
     */
    private var rewardedAd: MaxRewardedAd? = null
    override var rewardListener: RewardListener? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * This is separate from the core's loadListener: it receives the raw MaxAd or a RequestFailed
     * error.
     */
    private var listener: LoadListener? = null
    private var adQualityMonitor: AdQualityAdMonitor? = null
    /**
     * If an expiration arrives while no listener is attached, the relay holds it and delivers it
     * to the next non-null listener attached.
     */
    private val expirationHelper = ExpirationRelay()
    /**
     * Written by the HTML detection callback and read when revenue is paid. It stays null if
     * detection never reports.
     */
    private var htmlType: HtmlType? = null

    override var expirationListener: AdapterExpirationListener?
        get() = expirationHelper.downstream
        set(value) = expirationHelper.attach(value)

    /**
     * Returns false before a successful loadWithListener and after destroy, because no ad exists
     * then.
     */
    override fun isReady(): Boolean = rewardedAd?.isReady ?: false

    override fun load() {
        // Local extras are reapplied before every loadAd. With no ad created, load does nothing.
        localExtraParams.forEach { (key, value) ->
            rewardedAd?.setLocalExtraParameter(key, value)
        }

        rewardedAd?.loadAd()
    }

    override fun show(activity: Activity) {
        showAd(activity, null)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        showAd(activity, adSpace)
    }

    /**
     * A null adSpace uses the plain showAd(activity) call. Otherwise the ad space is passed to
     * MAX's placement overload.
     */
    private fun showAd(activity: Activity, adSpace: String?) {
        val monitor = adQualityMonitor
        // A null monitor means the ad was never set up or was destroyed, and it is reported as
        // Blocked, the same as a monitor that refuses.
        if (monitor != null && monitor.canShow()) {
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                // Detection starts before the ad is shown. Only its callback sets htmlType, which
                // onAdRevenuePaid later maps to creative_type.
                AppLovinHtmlInjector.start(
                    activity.application,
                    category,
                    "$ADAPTER_LOG_TAG ButtonDetect",
                    XMediatorMaxMediationNetwork.logHtmlEnabled,
                    onResult = {
                        htmlType = it
                        XMediatorLogger.info(category) { "$ADAPTER_LOG_TAG ButtonDetect - Detected: $it" }
                    }
                )
            }
            adSpace?.let {
                rewardedAd?.showAd(it, activity)
            } ?: rewardedAd?.showAd(activity)
        } else {
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
        }
    }

    override fun destroy() {
        // When the flag is off, the MAX ad object is not destroyed; only this wrapper's references
        // are dropped below.
        if (XMediatorMaxMediationNetwork.destroyFullscreenEnabled) {
            XMediatorLogger.debug(category) { "$ADAPTER_LOG_TAG destroy" }
            rewardedAd?.destroy()
        }
        if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
            AppLovinHtmlInjector.stop()
        }
        // Releases the ad unit so a new instance can register the same adUnitId.
        registry.unregister(adUnitId, this)
        listener = null
        // Detaches the core's expiration listener so later expirations are no longer forwarded to
        // it.
        expirationHelper.attach(null)
        adQualityMonitor = null
        rewardedAd = null
    }

    /**
     * The listener is stored before registration. If register returns false, the failure goes
     * straight to it with code ALREADY_LOADED, and no ad is created, so isReady stays false.
     */
    fun loadWithListener(listener: LoadListener) {
        this.listener = listener
        if (!registry.register(adUnitId, this)) {
            XMediatorLogger.error(category) { "$ADAPTER_LOG_TAG already loaded" }
            return listener.onAdLoadFailed(
                AdapterLoadError.RequestFailed(
                    null,
                    "ALREADY_LOADED",
                    null
                )
            )
        }
        val adListener = AdListener()
        // The MAX instance is obtained for this ad unit using the context resolved from the
        // initializer's application context.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, XMediatorMaxMediationNetwork.resolveContext(AppLovinInitializer.applicationContext))
        // The monitor is built from the ad just created. The non-null assertions hold because
        // getInstance was assigned on the previous line.
        adQualityMonitor = AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(
                mediatedAd = rewardedAd!!,
                adUnitId = rewardedAd!!.adUnitId,
                adType = AdType.REWARDED,
                mediation = AdQualityMediation.MAX
            )
        )
        // The ad quality monitor wraps our listener; the wrapped one is what the ad reports to.
        val wrappedListener = adQualityMonitor?.start(adListener, adListener) as MaxRewardedAdListener
        // Only ad lifecycle callbacks go through the monitor's wrapper. Revenue callbacks are set
        // directly on adListener.
        rewardedAd?.setListener(wrappedListener)
        rewardedAd?.setRevenueListener(adListener)
        if (disableAutoRetry) {
            XMediatorLogger.debug(category) { "$ADAPTER_LOG_TAG - Disabling auto retry" }
            // The disable_auto_retries extra parameter is set before load, so it applies to this
            // request.
            rewardedAd?.setExtraParameter("disable_auto_retries", "true")
        }
        // load runs only after the listeners are set, so no load callback can be missed.
        load()
    }

    interface LoadListener {
        fun onAdLoaded(ad: MaxAd)
        fun onAdLoadFailed(error: AdapterLoadError.RequestFailed)
    }

    /**
     * This is recomputed on each access. Every log line therefore carries the ad unit id.
     */
    private val ADAPTER_LOG_TAG: String
        get() = "Bid id:  $adUnitId ad type: Rewarded"

    /**
     * Receives MAX load, show and reward callbacks, revenue events, and the monitor's block
     * notice, and forwards each to the matching outer listener.
     */
    inner class AdListener : MaxRewardedAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {

        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) { "$ADAPTER_LOG_TAG - Loaded  with bidInfo: ${ad.describeAd()}" }
            XMediatorLogger.info(Category.load) { "Load: ${ad.waterfall}" }
            listener?.onAdLoaded(ad)
        }

        override fun onAdLoadFailed(ad: String, error: MaxError) {
            XMediatorLogger.info(category) { "$ADAPTER_LOG_TAG onAdLoadFailed with error: ${error.describeError()}" }
            XMediatorLogger.info(Category.load) { "Failed: ${error.waterfall}" }
            // Freeing the registry slot on failure lets a retry with the same adUnitId register
            // again.
            registry.unregister(adUnitId, this@ApplovinRewardedAd)
            listener?.onAdLoadFailed(
                AdapterLoadError.RequestFailed(
                    error.code,
                    error.message,
                    error.mediatedNetworkErrorMessage
                )
            )
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(category) { "$ADAPTER_LOG_TAG onAdDisplayed" }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(category) { "$ADAPTER_LOG_TAG onAdHidden" }
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                AppLovinHtmlInjector.stop()
            }
            // After dismissal the ad has been used, so its ad unit is released for another load.
            registry.unregister(adUnitId, this@ApplovinRewardedAd)
            showListener?.onDismissed()
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) { "$ADAPTER_LOG_TAG onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) { "$ADAPTER_LOG_TAG onAdDisplayFailed with error: ${error.describeError()}" }
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                AppLovinHtmlInjector.stop()
            }
            registry.unregister(adUnitId, this@ApplovinRewardedAd)
            // The MAX error code and message are passed through as ShowFailed.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            XMediatorLogger.debug(category) { "$ADAPTER_LOG_TAG onUserRewarded" }
            rewardListener?.onEarnReward()
        }

        /**
         * Builds the impression from the ad's CPM plus the reporting sub-network name, then
         * optionally adds a creative type.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) { "$ADAPTER_LOG_TAG - onAdRevenuePaid  with bidInfo: ${ad.describeAd()}" }
            val adapterImpressionData = AdapterImpressionInfo(
                ecpm = ad.getCpm(),
                extras = mapOf("reported_sub_network" to ad.networkName)
            )
            if (XMediatorMaxMediationNetwork.creativeTypeEnabled) {
                // The extras are copied into a mutable HashMap to add one key. For example,
                // htmlType CTA gives {reported_sub_network=<networkName>, creative_type=cta},
                // while a null htmlType gives creative_type=unk.
                val mergedExtras = HashMap(adapterImpressionData.extras).apply {
                    put(
                        "creative_type", when (htmlType) {
                            HtmlType.CTA -> "cta"
                            HtmlType.NXT -> "nxt"
                            else -> "unk"
                        }
                    )
                }

                XMediatorLogger.debug(category) { "$ADAPTER_LOG_TAG onAdRevenuePaid mergedExtras: $mergedExtras" }
                showListener?.onNetworkImpression(
                    AdapterImpressionInfo(
                        ecpm = adapterImpressionData.ecpm,
                        extras = mergedExtras
                    )
                )
            } else {
                showListener?.onNetworkImpression(adapterImpressionData)
            }
        }

        override fun onAdBlocked(ad: AdQualityAdInfo) {
            XMediatorLogger.info(category) { "$ADAPTER_LOG_TAG onAdBlocked for adUnit: ${ad.adUnitId}" }
            // A block from ad quality is reported to the core as an expiration with default info,
            // through the relay.
            expirationHelper.onExpired(AdapterExpirationInfo())
        }
    }

    companion object {
        /**
         * It lives in the companion object, so every ApplovinRewardedAd shares this one registry
         * keyed by ad unit id.
         */
        private val registry = PreloadedAdRegistry<ApplovinRewardedAd>()
    }
}
