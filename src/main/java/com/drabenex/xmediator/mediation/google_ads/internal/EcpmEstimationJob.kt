/*
 * Estimates a price for a loaded banner and then reports the load outcome. BannerEcpmEstimator
 * runs on the default dispatcher, and the result is handled back on the caller's context. A
 * non-null estimate reports the load with its ecpm, while null reports a load failure.
 * BannerAdListener2 starts this job from a main-dispatcher scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EcpmEstimationJob(
    private val bannerAdHolder: BannerAdHolder,
    private val listener: BannerAdListener2,
) {
    suspend fun run() {
        val ecpmCalculator = bannerAdHolder.ecpmCalculator
        val adView = bannerAdHolder.adView
        val ecpmEstimation = withContext(Dispatchers.Default) {
            BannerEcpmEstimator(
                ecpmCalculator,
                adView,
            ).estimate()
        }

        if (ecpmEstimation != null) {
            // responseInfo is read again after estimation, from the ad view the holder has at that
            // moment.
            AdEventLogger.notifyLoaded(
                bannerAdHolder,
                bannerAdHolder.adView?.responseInfo,
                bannerAdHolder.logger,
                ecpmEstimation.ecpm,
            )
        } else {
            AdEventLogger.notifyLoadFailed(
                bannerAdHolder,
                AdapterLoadError.RequestFailed(
                    adapterCode = 100002,
                    errorDescription = "Could not estimate ecpm for ad.",
                ),
                bannerAdHolder.logger,
            )
        }
    }
}
