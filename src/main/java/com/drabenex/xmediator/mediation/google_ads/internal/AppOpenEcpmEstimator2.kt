/*
 * Handles the outcome of an app-open ad load for a GoogleAppOpenAdapter. A failure is logged and
 * reported as a request error. A success stores the ad on the adapter and logs its response info.
 * It then either starts a price estimate or reports the load at once with no price, depending on
 * whether the load params expect a price.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AppOpenEcpmEstimator2(val adapter: GoogleAppOpenAdapter) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        adapter.logger.info { describeError(error, adapter) }
        // The Google error code goes in the first slot and its message in the third; the second is
        // null.
        AdEventLogger.notifyLoadFailed(adapter, AdapterLoadError.RequestFailed(error.code, null, error.message), adapter.logger)
    }

    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        adapter.appOpenAd = appOpenAd
        adapter.logger.info { AdEventLogger.describeResponseInfo(appOpenAd) }
        if (adapter.loadParams.isPriceExpected) {
            // A new main-thread scope is stored on the adapter, replacing any earlier one. This
            // callback is passed to estimateEcpm along with the ad.
            adapter.scope = CoroutineScope(Dispatchers.Main)
            adapter.scope?.launch {
                adapter.estimateEcpm(appOpenAd, this@AppOpenEcpmEstimator2)
            }
        } else {
            AdEventLogger.notifyLoaded(adapter, appOpenAd.responseInfo, adapter.logger, null)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        private fun describeError(e: LoadAdError, adapter: GoogleAppOpenAdapter): String = AdEventLogger.describeLoadError(e, adapter.loadParams)
        private fun AdEventLogger.describeResponseInfo(it: AppOpenAd) = AdEventLogger.describeResponseInfo(it.responseInfo)
    }
}
