/*
 * Forwards Google full-screen events from one interstitial showing to AdEventLogger, logging each
 * one first through the adapter's logger. AdManagerInterstitialAdapter.onShowed creates a new
 * instance for each show, and every notification names that adapter as its source.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class AdManagerInterstitialContentCallback(
    private val adapter: AdManagerInterstitialAdapter
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        adapter.logger.debug { dismissMessage() }
        AdEventLogger.notifyDismissed(adapter, adapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adapter.logger.error { errorMessage(adError) }
        // Only the SDK error code goes into ShowFailed; the error message appears only in the
        // error log.
        AdEventLogger.notifyShowFailed(adapter, AdapterShowError.ShowFailed(adError.code), adapter.logger)
    }

    override fun onAdImpression() {
        adapter.logger.debug { impressionMessage() }
        // Passes the same impressionOnPaidEvent flag that the adapter gives to its paid-event
        // notifications.
        AdEventLogger.notifyImpression(adapter, adapter.logger, adapter.loadParams.impressionOnPaidEvent)
    }

    override fun onAdShowedFullScreenContent() {
        adapter.logger.debug { showedMessage() }
        AdEventLogger.notifyShowed(adapter, adapter.logger)
    }

    override fun onAdClicked() {
        adapter.logger.debug { clickMessage() }
        AdEventLogger.notifyClicked(adapter, adapter.logger)
    }

    private fun impressionMessage() = "onAdImpression"
    private fun clickMessage() = "onAdClicked"
    private fun dismissMessage() = "onAdDismissedFullScreenContent"
    private fun showedMessage() = "onAdShowedFullScreenContent"
    private fun errorMessage(error: AdError) =
        AdEventLogger.describeAdError(error)
}
