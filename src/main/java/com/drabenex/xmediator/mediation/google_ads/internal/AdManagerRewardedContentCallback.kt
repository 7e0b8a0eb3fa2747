/*
 * Relays Google full-screen events from one rewarded showing to AdEventLogger, each logged first
 * through the adapter's logger. AdManagerRewardedAdapter.onShowed creates a new instance for every
 * show.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class AdManagerRewardedContentCallback(
    private val adapter: AdManagerRewardedAdapter
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        adapter.logger.debug { dismissMessage() }
        AdEventLogger.notifyDismissed(adapter, adapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adapter.logger.error { errorMessage(adError) }
        // ShowFailed keeps only the SDK error code; the error message appears only in the error
        // log.
        AdEventLogger.notifyShowFailed(adapter, AdapterShowError.ShowFailed(adError.code), adapter.logger)
    }

    override fun onAdImpression() {
        adapter.logger.debug { impressionMessage() }
        // Uses the adapter's impressionOnPaidEvent flag, the same one passed to its paid-event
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
