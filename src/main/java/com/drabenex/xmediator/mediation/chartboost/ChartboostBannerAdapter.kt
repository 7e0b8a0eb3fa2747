/*
 * Loads and shows a Chartboost banner, passing SDK callbacks on to the load and show listeners.
 * load creates the SDK banner, exposes it as view and starts caching. The callback reports the
 * outcome and, on success, shows the banner at once. destroy detaches the banner and clears view.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.content.Context
import android.view.View
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ExpirationEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.api.Banner.Size
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal class ChartboostBannerAdapter(
    private val applicationContext: Context,
    private val params: ChartboostLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Null until load creates the banner, and null again after destroy.
     */
    override var view: View? = null

    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    /**
     * Works with onImpressionRecorded, which passes the network's impression on to showListener.
     */
    override var networkImpressionAware: Boolean = true

    private var chartboostBanner: Banner? = null

    private val bannerCallback = object : BannerCallback {
        override fun onAdClicked(event: ClickEvent, error: ClickError?) {
            XMediatorLogger.debug(Category.chartboost) {
                "onAdClicked"
            }
            // A click that arrives with an error is logged but not passed on.
            if (error == null) {
                showListener?.onClicked()
            }
        }

        override fun onAdExpired(event: ExpirationEvent) {
            super.onAdExpired(event)
        }

        override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
            // A cache error ends the load as RequestFailed, named after the SDK error code, and
            // nothing is shown.
            if (error != null) {
                XMediatorLogger.warning(Category.chartboost) {
                    "onFailedToLoad: with code ${error.code.name} -> ${error.exception?.message}"
                }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorName = error.code.name,
                    )
                )
            } else {
                XMediatorLogger.debug(Category.chartboost) {
                    "onAdLoaded"
                }
                // onLoaded is sent before show() is called, and showing here makes the banner
                // appear as soon as it is cached, with no separate show step.
                loadListener?.onLoaded()
                chartboostBanner?.show()
            }
        }

        override fun onAdRequestedToShow(event: ShowEvent) {
            // no-op
        }

        override fun onAdShown(event: ShowEvent, error: ShowError?) {
            // A show error becomes ShowFailed with the error code's name; with no error, onShowed
            // is sent instead.
            error?.let {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.code.name))
                XMediatorLogger.warning(Category.chartboost) {
                    "onFailedToShow: with code ${error.code.name} -> ${error.exception?.message}"
                }
            } ?: showListener?.onShowed()
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.chartboost) {
                "onImpressionRecorded"
            }
            showListener?.onNetworkImpression()
        }
    }

    private fun mapBannerSize(bannerSize: BannerSize) = when (bannerSize) {
        is Size.Phone -> Banner.BannerSize.STANDARD
        is Size.Tablet -> Banner.BannerSize.LEADERBOARD
        is Size.Mrec -> Banner.BannerSize.MEDIUM
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.chartboost) {
            "onDestroy"
        }
        // Only detaches the SDK banner; chartboostBanner keeps its reference until the next load
        // replaces it.
        chartboostBanner?.detach()
        view = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.chartboost) {
            "onLoad"
        }
        // Each load builds a new Banner from the application context, the location and mediation
        // from params, and the mapped size.
        chartboostBanner = Banner(
            applicationContext,
            params.adLocation,
            mapBannerSize(bannerSize),
            bannerCallback,
            params.mediation
        ).also {
            view = it
        }
        // cache() only starts the request; its result arrives later in bannerCallback.onAdLoaded.
        chartboostBanner?.cache()
    }
}
