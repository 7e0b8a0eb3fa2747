/*
 * Adapts a Google app open ad to the mediation AppOpenAdapter lifecycle. onLoad asks
 * AdRequestResolver for a request and continues in handleLoadResult. That method either reports
 * the resolver's error or starts AppOpenAd.load, with an AppOpenEcpmEstimator2 bound to this
 * adapter as the load callback. isReady reflects whether appOpenAd is set, onShowed wires up the
 * show callbacks and shows the ad, and onDestroy drops the ad and cancels scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference

internal class GoogleAppOpenAdapter(
    val loadParams: AdLoadParams,
    val activityWeakReference: WeakReference<Activity>,
    val applicationContext: Application,
    val logger: AdLogger,
    val adRequestResolver: AdRequestResolver,
    val ecpmCalculator: EcpmCalculator,
) : AppOpenAdapter() {

    var appOpenAd: AppOpenAd? = null

    /**
     * Each paid event is logged with its currency, precision and micros value, then forwarded
     * together with the impressionOnPaidEvent flag.
     */
    fun createPaidEventListener(): OnPaidEventListener = OnPaidEventListener { value: AdValue ->
        logger.debug { "onPaidEvent: currencyCode=${value.currencyCode}, precisionType=${value.precisionType}, valueMicros=${value.valueMicros}" }
        AdEventLogger.notifyPaidEvent(this, logger, loadParams.impressionOnPaidEvent, value)
    }

    var scope: CoroutineScope? = null

    override fun isReady(): Boolean {
        return (appOpenAd != null).also {
            logger.debug { "Adapter isReady() called - Result: $it" }
        }
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        this.appOpenAd = null
        scope?.cancel()
    }

    override fun onLoad() {
        logger.debug { "Adapter load() called" }

        adRequestResolver.buildAdRequest(onResult = ::handleLoadResult)
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }
        // The content callback and paid listener are attached before show, so events raised during
        // presentation reach this adapter. When no ad is loaded, all three steps are skipped.
        this.appOpenAd?.fullScreenContentCallback = AppOpenFullScreenCallback(this)
        this.appOpenAd?.onPaidEventListener = createPaidEventListener()
        this.appOpenAd?.show(activity)
    }

    private fun handleLoadResult(result: Either<AdapterLoadError, AdRequest>) = when (result) {
        is Either.Error -> {
            AdEventLogger.notifyLoadFailed(this, result.error, logger)
        }

        is Either.Success -> {
            // The load context is resolved from loadParams, the weakly held activity and the
            // application context.
            AppOpenAd.load(
                ActivityContextResolver.resolveContext(
                    loadParams,
                    activityWeakReference,
                    applicationContext
                ),
                loadParams.adUnitId,
                result.value,
                AppOpenEcpmEstimator2(
                    this
                )
            )
        }
    }
}
