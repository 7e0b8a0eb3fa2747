/*
 * Estimates an eCPM for a loaded interstitial by trying two responseInfo strategies, then an
 * estimate on the ad itself, then a responseInfo fallback; the first non-null value is logged with
 * the elapsed time and returned.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialEcpmEstimator(private val adapter: EcpmCalculator, private val ad: InterstitialAd) {

    fun estimate(): EcpmEstimate? {
        return try {
            val start = System.currentTimeMillis()
            adapter.logger.info { "Starting calculation of ecpm:" }
            val ecpm = adapter.estimateWithStrategy1(ad.responseInfo)
                ?: adapter.estimateWithStrategy2(ad.responseInfo)
                ?: adapter.estimateInterstitial(ad)
                ?: adapter.estimateFromResponseInfo(ad.responseInfo)

            val elapsed = System.currentTimeMillis() - start
            adapter.logger.info { "Ecpm is: $ecpm. Operation took $elapsed ms." }
            ecpm
        } catch (e: Exception) {
            // Any Exception from a strategy ends up here, so callers get null and never see it
            // thrown.
            adapter.logger.error { "Could not estimate ecpm. Interstitial class is: ${ad.javaClass.name}. Error: ${e.message}" }
            null
        }
    }
}
