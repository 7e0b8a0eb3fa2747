/*
 * Forwards Google full-screen events for a shown rewarded ad to the owning
 * `GoogleRewardedAdapter`'s listeners via `AdEventLogger`, logging each event first. `onShowed`
 * attaches it before calling `show`, and `onDestroy` detaches it. A show failure passes Google's
 * error code into `AdapterShowError.ShowFailed`.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class ShowContentCallback(private val adapter: GoogleRewardedAdapter) : FullScreenContentCallback() {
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
        AdEventLogger.notifyShowFailed(adapter, AdapterShowError.ShowFailed(adError.code), adapter.logger)
    }

    override fun onAdImpression() {
        adapter.logger.debug { "onAdImpression" }
        AdEventLogger.notifyImpression(adapter, adapter.logger, false)
    }

    override fun onAdShowedFullScreenContent() {
        adapter.logger.debug { "onAdShowedFullScreenContent" }
        AdEventLogger.notifyShowed(adapter, adapter.logger)
    }
}
