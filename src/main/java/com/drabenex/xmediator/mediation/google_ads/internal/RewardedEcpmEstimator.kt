/*
 * Estimates an eCPM for a loaded rewarded ad by trying two responseInfo strategies, then an
 * estimate on the ad itself, then a responseInfo fallback; the result and elapsed time are logged,
 * and any Exception is logged and becomes null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardedEcpmEstimator(private val adapter: EcpmCalculator, private val ad: RewardedAd) {

    fun estimate(): EcpmEstimate? {
        return try {
            val start = System.currentTimeMillis()
            adapter.logger.info { "Starting calculation of ecpm:" }

            // estimateRewarded runs only when both strategies return null, and the final fallback
            // only when it also returns null.
            val ecpm = adapter.estimateWithStrategy1(ad.responseInfo)
                ?: adapter.estimateWithStrategy2(ad.responseInfo)
                ?: adapter.estimateRewarded(ad)
                ?: adapter.estimateFromResponseInfo(ad.responseInfo)

            val elapsed = System.currentTimeMillis() - start
            adapter.logger.info { "Ecpm is: $ecpm. Operation took $elapsed ms." }
            ecpm
        } catch (e: Exception) {
            adapter.logger.error { "Could not estimate ecpm. Rewarded class is: ${ad.javaClass.name}. Error: ${e.message}" }
            null
        }
    }
}
