/*
 * Relays the full-screen events of a shown Google app open ad to the owning GoogleAppOpenAdapter.
 * Each callback logs through the adapter's logger and passes the event to the matching
 * AdEventLogger call. GoogleAppOpenAdapter installs a new instance just before it shows the ad.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class AppOpenFullScreenCallback(
    private val adapter: GoogleAppOpenAdapter,
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        adapter.logger.debug { "onAdClicked" }
        AdEventLogger.notifyClicked(adapter, adapter.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.logger.debug { "onAdDismissedFullScreenContent" }
        AdEventLogger.notifyDismissed(adapter, adapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adapter.logger.error { AdEventLogger.describeAdError(adError) }
        // The Google error code is carried into AdapterShowError.ShowFailed, while the full
        // description goes only to the error log.
        AdEventLogger.notifyShowFailed(adapter, AdapterShowError.ShowFailed(adError.code), adapter.logger)
    }

    override fun onAdImpression() {
        adapter.logger.debug { "onAdImpression" }
        AdEventLogger.notifyImpression(adapter, adapter.logger, adapter.loadParams.impressionOnPaidEvent)
    }

    override fun onAdShowedFullScreenContent() {
        adapter.logger.debug { "onAdShowedFullScreenContent" }
        AdEventLogger.notifyShowed(adapter, adapter.logger)
    }
}
