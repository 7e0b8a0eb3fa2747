/*
 * Wraps one MaxAppOpenAd and passes its MAX callbacks to an optional per-load LoadCallback2 and to
 * the loadListener and showListener fields, which are read when each callback fires. load creates
 * the ad lazily and reuses it until destroy, so destroy must come first when a load needs a fresh
 * ad object. Every load rebinds the listeners and reapplies the extras before loadAd starts the
 * request.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/** Told of an app open load besides the load listener; every method is optional. */
internal interface LoadCallback2 {
    fun onLoaded(ad: MaxAd) {}
    fun onLoadFailed(error: AdapterLoadError.RequestFailed) {}
}

/** One MAX app open ad of the postbid network: loads it with the given extras and reports to its listeners. */
internal class AppOpenParams(
    private val adUnitId: String,
    private val logCategory: Category,
    private val additionalParams: Map<String, Any>,
    private val disableAutoRetry: Boolean,
) {
    var loadListener: LoadableListener? = null
    var showListener: AdapterShowListener? = null
    private var ad: MaxAppOpenAd? = null

    private val describe get() = "bid id:  $adUnitId ad type: AppOpen"

    fun load(callback: LoadCallback2) {
        // Reuses the existing ad across loads. A new MaxAppOpenAd is created with the resolved
        // application context only when none is held.
        val appOpenAd = ad ?: MaxAppOpenAd(adUnitId, XMediatorMaxMediationNetwork.resolveContext(AppLovinInitializer.applicationContext))
        ad = appOpenAd
        // A new Listener replaces the previous one, so only the latest load's callback hears
        // results.
        val listener = Listener(callback)
        appOpenAd.setListener(listener)
        appOpenAd.setRevenueListener(listener)
        // Set before loadAd so the flag applies to this request. When disableAutoRetry is false,
        // nothing is set, not even a false value.
        if (disableAutoRetry) appOpenAd.setExtraParameter("disable_auto_retries", "true")
        additionalParams.forEach { (key, value) -> appOpenAd.setLocalExtraParameter(key, value) }
        appOpenAd.loadAd()
    }

    /**
     * False both before the first load and after destroy.
     */
    fun isReady(): Boolean = ad?.isReady ?: false

    fun show(activity: Activity) {
        ad?.showAd()
    }

    fun onShowed(activity: Activity, adSpace: String) {
        // adSpace is passed to showAd as the placement name.
        ad?.showAd(adSpace)
    }

    fun destroy() {
        // Releases the SDK object and nulls the field. isReady is then false, and show calls do
        // nothing until the next load.
        ad?.destroy()
        ad = null
    }

    private inner class Listener(private val callback: LoadCallback2) : MaxAdListener, MaxAdRevenueListener {
        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(logCategory) { "$describe - Loaded with bidInfo: ${ad.describeAd()}" }
            // The per-load callback is told before the load listener.
            callback.onLoaded(ad)
            loadListener?.onLoaded(AdapterLoadInfo(ad.creativeId, ad.networkName, mapOf("reported_ecpm" to ad.getCpm())))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(logCategory) { "$describe onAdLoadFailed with error: ${error.describeError()}" }
            // One error object, built from the MAX code, message and mediated network message,
            // goes to both receivers.
            val loadError = AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage)
            callback.onLoadFailed(loadError)
            loadListener?.onFailedToLoad(loadError)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            showListener?.onDismissed()
        }

        override fun onAdClicked(ad: MaxAd) {
            showListener?.onClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(logCategory) { "$describe onAdDisplayFailed with error: ${error.describeError()}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdRevenuePaid(ad: MaxAd) {
            // Revenue callbacks become network impressions that carry the reported CPM and the
            // sub-network that served the ad.
            showListener?.onNetworkImpression(AdapterImpressionInfo(ad.getCpm(), mapOf("reported_sub_network" to ad.networkName)))
        }
    }
}
