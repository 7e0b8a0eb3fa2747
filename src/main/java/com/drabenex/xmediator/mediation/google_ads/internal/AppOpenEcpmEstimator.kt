/*
 * Estimates an eCPM for a loaded app open ad by trying EcpmCalculator strategies on its
 * responseInfo and logging the value with the elapsed time; any Exception is logged and turned
 * into a null result.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.appopen.AppOpenAd

internal class AppOpenEcpmEstimator(private val adapter: EcpmCalculator, private val ad: AppOpenAd) {

    fun estimate(): EcpmEstimate? {
        return try {
            val start = System.currentTimeMillis()
            adapter.logger.info { "Starting calculation of ecpm:" }

            // Elvis chain: the first non-null estimate wins, and each later strategy runs only
            // when every earlier one returned null.
            val ecpm = adapter.estimateWithStrategy1(ad.responseInfo)
                ?: adapter.estimateWithStrategy2(ad.responseInfo)
                ?: adapter.estimateFromResponseInfo(ad.responseInfo)

            val elapsed = System.currentTimeMillis() - start
            adapter.logger.info { "Ecpm is: $ecpm. Operation took $elapsed ms." }
            ecpm
        } catch (e: Exception) {
            adapter.logger.error { "Could not estimate ecpm. AppOpen class is: ${ad.javaClass.name}. Error: ${e.message}" }
            null
        }
    }
}
