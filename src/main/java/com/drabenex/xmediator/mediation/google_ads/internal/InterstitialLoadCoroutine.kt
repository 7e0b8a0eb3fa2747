/*
 * Prices a loaded Google interstitial and reports the outcome through its loader. When the eCPM
 * estimator returns a value, the loader is told the ad loaded, with its response info and eCPM.
 * Otherwise the load fails with RequestFailed code 100002.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialLoadCoroutine(
    private val container: InterstitialLoader,
    private val interstitialAd: InterstitialAd,
    private val callback: InterstitialLoader.LoadCallback
) {
    suspend operator fun invoke() {
        val ecpmEstimate = InterstitialEcpmEstimator(container.ecpmCalculator, interstitialAd).estimate()
        // The suspending estimate must finish before either notification goes out, so exactly one
        // of them is sent per invoke.
        if (ecpmEstimate != null) {
            AdEventLogger.notifyLoaded(container, interstitialAd.responseInfo, container.logger, ecpmEstimate.ecpm)
        } else {
            AdEventLogger.notifyLoadFailed(
                container,
                AdapterLoadError.RequestFailed(
                    100002,
                    errorDescription = "Could not estimate ecpm for ad."
                ),
                container.logger
            )
        }
    }
}
