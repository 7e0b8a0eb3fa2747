/*
 * Estimates an eCPM for a banner AdView by trying two strategies and then the response-info
 * fallback, logging the value with the elapsed time; any Exception is logged and turned into a
 * null result.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.AdView

internal class BannerEcpmEstimator(private val adapter: EcpmCalculator, private val view: AdView?) {

    fun estimate(): EcpmEstimate? {
        return try {
            val start = System.currentTimeMillis()
            adapter.logger.info { "Starting calculation of ecpm:" }
            // A null view or null responseInfo skips every strategy and yields null without
            // raising an exception; otherwise the first non-null estimate wins.
            val ecpm = view?.responseInfo?.let { adapter.estimateWithStrategy1(it) }
                ?: view?.responseInfo?.let { adapter.estimateWithStrategy2(it) }
                ?: view?.responseInfo?.let { adapter.estimateFromResponseInfo(it) }

            val elapsed = System.currentTimeMillis() - start
            adapter.logger.info { "Ecpm is: $ecpm. Operation took $elapsed ms." }
            ecpm
        } catch (e: Exception) {
            adapter.logger.error { "Could not estimate ecpm. Banner class is: ${view?.javaClass?.name}. Error: ${e.message}" }
            null
        }
    }
}
