/*
 * Relays Google full-screen events for a shown rewarded ad to AdEventLogger notifications made on
 * behalf of AdMobRewardedAdapter, logging each event name first. It is attached by
 * AdMobRewardedAdapter.onShowed just before show. A show failure is logged at error level and
 * reported as ShowFailed with only the SDK error code.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedAdCallback(private val owner: AdMobRewardedAdapter) :
    FullScreenContentCallback() {

    companion object {
        internal const val showedEventName = "onAdShowedFullScreenContent"
        internal const val dismissedEventName = "onAdDismissedFullScreenContent"
        internal const val clickedEventName = "onAdClicked"
        internal const val impressionEventName = "onAdImpression"
    }

    override fun onAdDismissedFullScreenContent() {
        owner.logger.debug { dismissedEventName }
        AdEventLogger.notifyDismissed(owner, owner.logger)
    }

    override fun onAdShowedFullScreenContent() {
        owner.logger.debug { showedEventName }
        AdEventLogger.notifyShowed(owner, owner.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        owner.logger.error { AdEventLogger.describeAdError(adError) }
        AdEventLogger.notifyShowFailed(
            adapter = owner,
            showError = AdapterShowError.ShowFailed(adError.code),
            owner.logger
        )
    }

    override fun onAdClicked() {
        owner.logger.debug { clickedEventName }
        AdEventLogger.notifyClicked(owner, owner.logger)
    }

    override fun onAdImpression() {
        owner.logger.debug { impressionEventName }
        // Passes loadParams.impressionOnPaidEvent, the same flag the adapter's paid-event listener
        // forwards.
        AdEventLogger.notifyImpression(owner, owner.logger, owner.loadParams.impressionOnPaidEvent)
    }
}
