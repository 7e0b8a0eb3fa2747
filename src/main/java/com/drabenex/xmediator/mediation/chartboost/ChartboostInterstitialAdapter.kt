/*
 * Adapts the Chartboost interstitial to the InterstitialAdapter contract. onLoad creates the SDK
 * ad bound to one shared callback object and starts caching. That callback turns each SDK event
 * into a call on the inherited load or show listener. isReady and onShowed both depend on the ad
 * being cached, and onDestroy drops the reference so both then act as if nothing was loaded.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity

import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal class ChartboostInterstitialAdapter(
    private val loadParams: ChartboostLoadParams
) : InterstitialAdapter() {

    /**
     * Null until onLoad runs and again after onDestroy; each onLoad replaces it with a new SDK
     * object.
     */
    private var chartboostInterstitial: Interstitial? = null

    /**
     * A single instance serves every SDK object this adapter creates; listeners are called through
     * ?., so an event that arrives while a listener is unset is dropped.
     */
    private val interstitialCallback = object : InterstitialCallback {
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            if (cacheError == null) {
                XMediatorLogger.debug(Category.chartboost) { "onAdLoaded" }
                loadListener?.onLoaded()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToLoad: with code ${cacheError.code.name} -> ${cacheError.exception?.message}" }
                // Only the error code's name reaches the listener; the exception message is just
                // logged, and appears as the text null when absent.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = cacheError.code.name))
            }
        }

        // Show requests are not forwarded; the show listener hears only the outcome in onAdShown.
        override fun onAdRequestedToShow(showEvent: ShowEvent) {}

        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            if (showError == null) {
                XMediatorLogger.debug(Category.chartboost) { "onAdShown" }
                showListener?.onShowed()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToShow: with code ${showError.code.name} -> ${showError.exception?.message}" }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = showError.code.name))
            }
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onImpressionRecorded" }
            showListener?.onNetworkImpression()
        }

        // The click is logged even when clickError is set, but only an error-free click is
        // forwarded.
        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            XMediatorLogger.debug(Category.chartboost) { "onAdClicked" }
            if (clickError == null) {
                showListener?.onClicked()
            }
        }

        override fun onAdDismiss(event: DismissEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onAdDismiss" }
            showListener?.onDismissed()
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.chartboost) { "onLoad" }
        // The outcome of cache() reaches the load listener only through onAdLoaded, not as a
        // return value here.
        chartboostInterstitial = Interstitial(
            location = loadParams.adLocation,
            callback = interstitialCallback,
            mediation = loadParams.mediation
        ).apply { cache() }
    }

    /**
     * An adapter that was never loaded or has been destroyed yields false through the elvis
     * fallback.
     */
    override fun isReady(): Boolean = chartboostInterstitial?.isCached() ?: false

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.chartboost) { "onShowed" }
        // If the ad is not cached, nothing is shown and a generic show failure is reported.
        if (chartboostInterstitial?.isCached() == true) {
            // Success is signalled only by the callback's onAdShown; this method never calls
            // onShowed on the listener itself.
            chartboostInterstitial?.show()
        } else {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }
    }

    /**
     * Dropping the reference makes isReady false, so onShowed reports a show failure.
     */
    override fun onDestroy() {
        chartboostInterstitial = null
        XMediatorLogger.debug(Category.chartboost) { "onDestroy" }
    }
}
