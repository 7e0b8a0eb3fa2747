/*
 * Translates Google Ads banner callbacks and ad quality blocking events into calls on the owning
 * AdMobBannerAdapter. Each callback logs first and then forwards: load success and failure go
 * through AdEventLogger with the adapter, clicks, shows, dismissals and impressions go to
 * showListener, and a block goes to the adapter's expirationHolder as an expiration. A missing
 * show listener is logged rather than treated as an error.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * The adapter and this listener reference each other; the adapter passes this object both to the
 * view and to the ad quality monitor.
 */
internal class AdMobEventListener(private val target: AdMobBannerAdapter) : AdListener(), AdQualityAdMonitorListener {
    override fun onAdLoaded() {
        target.logger.info { describeResponseInfo(target) }
        // responseInfo is read from the adapter's current view and is null when adManagerView is
        // null.
        AdEventLogger.notifyLoaded(target, target.adManagerView?.responseInfo, target.logger, null)
    }

    override fun onAdClosed() {
        target.logger.debug { describeAdClosed() }
        target.showListener?.onDismissed()
            ?: AdEventLogger.logMissingListener(target.logger, "onDismissed")
    }

    override fun onAdOpened() {
        target.logger.debug { describeAdOpened() }
        // An open is reported as a click followed by a show, in that order; each missing listener
        // is logged on its own.
        target.showListener?.onClicked()
            ?: AdEventLogger.logMissingListener(target.logger, "onClicked")
        target.showListener?.onShowed()
            ?: AdEventLogger.logMissingListener(target.logger, "onShowed")
    }

    override fun onAdImpression() {
        target.logger.debug { describeAdImpression() }

        // Impressions are reported from the paid event instead
        if (target.loadParams.impressionOnPaidEvent) {
            return
        }

        // Reached only when paid-event impressions are off; the impression is reported without any
        // value information.
        target.showListener?.onNetworkImpression()
            ?: AdEventLogger.logMissingListener(target.logger, "onNetworkImpression")
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        target.logger.info { describeLoadError(adError, target) }
        // The SDK error code and message are carried into AdapterLoadError.RequestFailed so the
        // mediation layer sees the network's own failure reason.
        AdEventLogger.notifyLoadFailed(
            target,
            AdapterLoadError.RequestFailed(adError.code, errorDescription = adError.message),
            target.logger
        )
    }

    override fun onAdBlocked(ad: AdQualityAdInfo) {
        target.logger.info { describeAdBlocked(ad) }
        // A blocked ad is treated as expired, with an empty AdapterExpirationInfo, through the
        // holder that backs the adapter's expirationListener.
        AdEventLogger.notifyExpired(target, target.expirationHolder, AdapterExpirationInfo())
    }

    companion object {
        private fun describeResponseInfo(target: AdMobBannerAdapter) =  AdEventLogger.describeResponseInfo(target.adManagerView?.responseInfo)

        private fun describeAdClosed() = "onAdClosed"

        private fun describeAdOpened() = "onAdOpened"

        private fun describeAdImpression() = "onAdImpression"

        private fun describeLoadError(
            adError: LoadAdError,
            adapter: AdMobBannerAdapter
        ) = AdEventLogger.describeLoadError(adError, adapter.loadParams)

        private fun describeAdBlocked(it: AdQualityAdInfo) = "onAdBlocked: ${it.mediation} : ${it.adUnitId}"
    }
}
