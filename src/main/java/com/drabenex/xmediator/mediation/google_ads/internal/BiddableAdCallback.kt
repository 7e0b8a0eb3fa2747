/*
 * Relays full-screen content events from a GoogleInterstitialAd to AdEventLogger notifications,
 * logging each event name through the ad's logger first. Dismiss, show, click and impression map
 * one-to-one onto notify calls. A show failure is logged at error level with the SDK's description
 * and reported as ShowFailed carrying only the SDK error code.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class BiddableAdCallback(private val biddableAd: GoogleInterstitialAd) :
    FullScreenContentCallback() {

    companion object {
        internal const val showedEventName = "onAdShowedFullScreenContent"
        internal const val dismissedEventName = "onAdDismissedFullScreenContent"
        internal const val clickedEventName = "onAdClicked"
        internal const val impressionEventName = "onAdImpression"
    }

    override fun onAdDismissedFullScreenContent() {
        biddableAd.logger.debug { dismissedEventName }
        AdEventLogger.notifyDismissed(biddableAd, biddableAd.logger)
    }

    override fun onAdShowedFullScreenContent() {
        biddableAd.logger.debug { showedEventName }
        AdEventLogger.notifyShowed(biddableAd, biddableAd.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        biddableAd.logger.error { AdEventLogger.describeAdError(adError) }
        AdEventLogger.notifyShowFailed(
            adapter = biddableAd,
            showError = AdapterShowError.ShowFailed(adError.code),
            biddableAd.logger
        )
    }

    override fun onAdClicked() {
        biddableAd.logger.debug { clickedEventName }
        AdEventLogger.notifyClicked(biddableAd, biddableAd.logger)
    }

    override fun onAdImpression() {
        biddableAd.logger.debug { impressionEventName }
        // The impression flag is fixed at false here, whereas RewardedAdCallback passes the load
        // parameter impressionOnPaidEvent.
        AdEventLogger.notifyImpression(biddableAd, biddableAd.logger, false)
    }
}
