/*
 * Finishes a GoogleAppOpenAdapter load by estimating the ad's eCPM and reporting either a load or
 * a load failure, depending on the result.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GoogleAppOpenAdapter.estimateEcpm(
    ad: AppOpenAd,
    ecpmCalculator: AppOpenEcpmEstimator2
) {
    // The estimate runs on Dispatchers.Default; the notifications below run back on the caller's
    // context once withContext returns.
    val estimatedEcpm = withContext(Dispatchers.Default) {
        AppOpenEcpmEstimator(this@estimateEcpm.ecpmCalculator, ad).estimate()
    }

    // A non-null estimate reports the load with its ecpm and the response info of the adapter's
    // appOpenAd; a null estimate reports RequestFailed instead.
    if (estimatedEcpm != null) {
        AdEventLogger.notifyLoaded(this, appOpenAd?.responseInfo, logger, estimatedEcpm.ecpm)
    } else {
        AdEventLogger.notifyLoadFailed(
            this,
            AdapterLoadError.RequestFailed(
                100002,
                errorDescription = "Could not estimate ecpm for ad."
            ),
            logger
        )
    }
}
