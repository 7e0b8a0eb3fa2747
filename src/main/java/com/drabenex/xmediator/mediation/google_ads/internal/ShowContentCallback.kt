package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Forwards each full-screen event from the Google SDK to the adapter, logging it first.
 */
internal class ShowContentCallback(private val adapter: GoogleRewardedAdapter) : FullScreenContentCallback() {
    override fun onAdClicked() {
        adapter.logger.debug { "onAdClicked" }
        adapter.onAdClicked(adapter.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.logger.debug { "onAdDismissedFullScreenContent" }
        adapter.onAdDismissed(adapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adapter.logger.error { adError.loggingDescription }
        // Only the numeric Google error code is forwarded; the message is only logged.
        adapter.onAdShowFailed(AdapterShowError.ShowFailed(adError.code), adapter.logger)
    }

    override fun onAdImpression() {
        adapter.logger.debug { "onAdImpression" }
        // The impression is reported with false as its second argument.
        adapter.onImpression(adapter.logger, false)
    }

    override fun onAdShowedFullScreenContent() {
        adapter.logger.debug { "onAdShowedFullScreenContent" }
        adapter.onAdShownStarted(adapter.logger)
    }
}
