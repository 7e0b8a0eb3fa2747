/*
 * Completes a rewarded load that expects a price: it asks ecpmCalculator for an estimate for the
 * ad, then reports the load with that estimate. It is launched from LoadCallback.onAdLoaded on the
 * adapter's main-thread scope, so onDestroy's cancel can stop it.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.rewarded.RewardedAd

internal class EcpmEstimationCoroutine(
    private val owner: AdMobRewardedAdapter,
    private val ad: RewardedAd,
    private val callback: AdMobRewardedAdapter.LoadCallback,
) {
    suspend fun run() {
        with(owner) {
            // The estimate is the first component of the calculator's result; a null result takes
            // the failure branch.
            val (estimation) =
                ecpmCalculator.estimateRewarded(ad) ?: run {
                    AdEventLogger.notifyLoadFailed(
                        owner,
                        AdapterLoadError.RequestFailed(100002, errorDescription = "Could not estimate ecpm for ad."),
                        logger,
                    )
                    // Leaves run, so a failed estimate never reaches notifyLoaded.
                    return
                }

            AdEventLogger.notifyLoaded(
                this@EcpmEstimationCoroutine.owner,
                ad.responseInfo,
                logger,
                estimation,
            )
        }
    }
}
