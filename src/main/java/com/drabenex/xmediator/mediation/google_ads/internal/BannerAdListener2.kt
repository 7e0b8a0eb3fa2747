/*
 * Turns Google banner AdListener callbacks and ad-quality block notices into events on a shared
 * BannerAdHolder, reading its logger, load parameters, ad view and show listener on each call. A
 * successful load is reported at once, or after an EcpmEstimationJob when a price is expected;
 * that job runs on a coroutine scope stored in the holder. Show-side events go straight to the
 * holder's show listener, and are only logged as missing when no listener is set.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BannerAdListener2(
    private val bannerAdHolder: BannerAdHolder
) : AdListener(), AdQualityAdMonitorListener {
    override fun onAdBlocked(ad: AdQualityAdInfo) {
        bannerAdHolder.logger.info { "onAdBlocked for adUnit: ${ad.adUnitId}" }
        // A blocked ad is reported as expired, with a default AdapterExpirationInfo and the
        // holder's ad-quality logger rather than the regular one.
        AdEventLogger.notifyExpired(bannerAdHolder, bannerAdHolder.adQualityLogger, AdapterExpirationInfo())
    }

    override fun onAdClosed() {
        bannerAdHolder.logger.debug { "onAdClosed" }
        val logger = bannerAdHolder.logger
        val showListener = bannerAdHolder.showListener
        if (showListener != null) {
            showListener.onDismissed()
            return
        }
        AdEventLogger.logMissingListener(logger, "onDismissed")
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        bannerAdHolder.logger.info { AdEventLogger.describeLoadError(adError, bannerAdHolder.loadParams) }
        // The Google code and message become an AdapterLoadError.RequestFailed, so the mediation
        // layer sees the network's own error code.
        val loadAdError = AdapterLoadError.RequestFailed(
            adapterCode = adError.code,
            errorDescription = adError.message
        )
        AdEventLogger.notifyLoadFailed(bannerAdHolder, loadAdError, bannerAdHolder.logger)
    }

    override fun onAdImpression() {
        bannerAdHolder.logger.debug { "onAdImpression" }
        val logger = bannerAdHolder.logger
        val loadParams = bannerAdHolder.loadParams
        // With impressionOnPaidEvent set, this callback reports nothing; otherwise the network
        // impression goes to the show listener.
        if (!loadParams.impressionOnPaidEvent) {
            val showListener = bannerAdHolder.showListener
            if (showListener != null) {
                showListener.onNetworkImpression()
                return
            }
            AdEventLogger.logMissingListener(logger, "onNetworkImpression")
        }
    }

    override fun onAdLoaded() {
        bannerAdHolder.logger.info {
            AdEventLogger.describeResponseInfo(
                bannerAdHolder.adView?.responseInfo
            )
        }
        // Without eCPM estimation the load is reported right away.
        if (!bannerAdHolder.loadParams.isPriceExpected) {
            AdEventLogger.notifyLoaded(bannerAdHolder, bannerAdHolder.adView?.responseInfo, bannerAdHolder.logger, null)
            return
        }
        // The scope runs on the main dispatcher and is kept on the holder; each price-expecting
        // load replaces any earlier scope value.
        bannerAdHolder.scope = CoroutineScope(Dispatchers.Main)
        bannerAdHolder.scope?.launch {
            EcpmEstimationJob(bannerAdHolder, this@BannerAdListener2).run()
        }
    }

    override fun onAdOpened() {
        bannerAdHolder.logger.debug { "onAdOpened" }
        val logger = bannerAdHolder.logger
        // An open is reported both as a click and as a show. The listener is read again for the
        // second event, and each missing listener is logged under its own event name.
        val showListener = bannerAdHolder.showListener
        if (showListener != null) {
            showListener.onClicked()
        } else {
            AdEventLogger.logMissingListener(logger, "onClicked")
        }
        val showedLogger = bannerAdHolder.logger
        val showedListener = bannerAdHolder.showListener
        if (showedListener != null) {
            showedListener.onShowed()
            return
        }
        AdEventLogger.logMissingListener(showedLogger, "onShowed")
    }

    companion object {
        @JvmField
        val defaultCode = 0
    }
}
