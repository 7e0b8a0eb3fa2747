/*
 * Adapts a Google Mobile Ads rewarded ad to the mediation RewardedAdapter contract, with an
 * ad-quality monitor placed between the SDK and the adapter. onLoad builds a request through
 * adRequestResolver and hands RewardedAd.load the monitor-wrapped LoadCallback. On success the
 * callback stores the ad and reports it as loaded, either at once or, when a price is expected,
 * after EcpmEstimationCoroutine runs on a main-thread scope. onShowed asks the monitor for
 * permission, then attaches RewardedAdCallback, the paid-event listener and the reward listener
 * before showing. onDestroy drops the stored ad and cancels any pending estimation.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

internal class AdMobRewardedAdapter(
    val loadParams: AdLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    internal val applicationContext: Application,
    internal val logger: AdLogger,
    private val adRequestResolver: AdRequestResolver,
    internal val ecpmCalculator: EcpmCalculator,
) : RewardedAdapter(), Expirable {

    /**
     * Backs the expirationListener property and is handed to notifyExpired when the monitor blocks
     * an ad, so both see the same listener.
     */
    private val expirationHolder = ExpirationHolder()
    /**
     * Set in onAdLoaded and cleared in onDestroy; whether it is non-null is all isReady reports
     * and what onShowed requires.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Created only for loads that expect a price; cancelled in onDestroy so a late estimation
     * cannot report a load.
     */
    private var scope: CoroutineScope? = null

    /**
     * One monitor per adapter, described by the ad unit id (null becomes an empty string via
     * orEmpty), the rewarded type and ADMOB mediation.
     */
    private val adQualityMonitor = AdQualityServiceProvider.service.monitor(
        AdQualityAdInfo(
            null,
            loadParams.adUnitId.orEmpty(),
            AdType.REWARDED,
            AdQualityMediation.ADMOB
        )
    )

    // The monitor wraps the load callback; the wrapper is what gets passed to RewardedAd.load
    private val monitoredLoadCallback = LoadCallback().let { callback ->
        adQualityMonitor?.start(callback, callback)
    } as RewardedAdLoadCallback

    /**
     * Request building reports back through a callback: a success starts the SDK load, and an
     * error is forwarded unchanged as a load failure. Nothing is stored until LoadCallback runs.
     */
    override fun onLoad() {
        logger.debug { loadMessage }
        adRequestResolver.buildAdRequest { adRequest ->
            when (adRequest) {
                is Either.Success -> RewardedAd.load(
                    ActivityContextResolver.resolveContext(
                        loadParams,
                        activityWeakReference,
                        applicationContext
                    ), loadParams.adUnitId, adRequest.value, monitoredLoadCallback
                )
                is Either.Error -> AdEventLogger.notifyLoadFailed(
                    adapter = this,
                    adapterLoadError = adRequest.error,
                    logger = logger
                )
            }
        }
    }

    override fun onDestroy() {
        logger.debug { destroyMessage }
        // Clearing the ad makes isReady return false and makes a later onShowed report ShowFailed;
        // scope is null when no price was ever expected, hence the safe call.
        rewardedAd = null
        scope?.cancel()
    }

    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.listener = value
        }

    override fun isReady(): Boolean {
            val result = rewardedAd != null
            logger.debug { isReadyMessage(result) }
            return result
        }

    override fun onShowed(activity: Activity) {
        logger.debug { showMessage }
        // The monitor can veto a show; a vetoed show is reported as AdapterShowError.Blocked and
        // the ad is never shown.
        if (adQualityMonitor.canShow()) {
            // Covers a show before any load or after onDestroy; it is reported with code 0.
            if (rewardedAd == null) {
                AdEventLogger.notifyShowFailed(this, AdapterShowError.ShowFailed(0, "Ad was null but not blocked"), logger)
                return
            }
            // Callbacks are attached before show so that the showed, impression, click and paid
            // events of this display reach this adapter.
            rewardedAd?.fullScreenContentCallback = RewardedAdCallback(this)
            rewardedAd?.onPaidEventListener = paidEventListener()
            rewardedAd?.show(activity, rewardListener())
        } else {
            AdEventLogger.notifyShowFailed(this, AdapterShowError.Blocked("Blocked by AdQuality"), logger)
        }
    }

    /**
     * Serves as both the SDK load callback and the ad-quality listener, which is why the same
     * instance is passed twice to start.
     */
    internal inner class LoadCallback() : RewardedAdLoadCallback(), AdQualityAdMonitorListener {

        /**
         * A block after loading is surfaced as an expiration, through the listener in
         * expirationHolder, rather than as a load failure.
         */
        override fun onAdBlocked(ad: AdQualityAdInfo) {
            logger.info { blockedMessage(ad) }
            AdEventLogger.notifyExpired(this@AdMobRewardedAdapter, expirationHolder, AdapterExpirationInfo())
        }

        /**
         * The SDK error code and message are copied into RequestFailed.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            logger.info { AdEventLogger.describeLoadError(adError, loadParams) }
            AdEventLogger.notifyLoadFailed(this@AdMobRewardedAdapter, AdapterLoadError.RequestFailed(adError.code, errorDescription = adError.message), logger)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            // The monitor's adToShow takes priority and the SDK's ad is used only when it is null;
            // the logging and pricing below use the parameter, the ad the SDK returned.
            this@AdMobRewardedAdapter.rewardedAd = adQualityMonitor.adToShow as RewardedAd? ?: rewardedAd
            logger.info { AdEventLogger.describeResponseInfo(rewardedAd.responseInfo) }
            // With a price expected, the loaded notification waits for the eCPM estimate;
            // otherwise it fires at once with a null estimation.
            if (loadParams.isPriceExpected) {
                this@AdMobRewardedAdapter.scope = CoroutineScope(Dispatchers.Main)
                scope?.launch {
                    EcpmEstimationCoroutine(this@AdMobRewardedAdapter, rewardedAd, this@LoadCallback).run()
                }
            } else {
                AdEventLogger.notifyLoaded(this@AdMobRewardedAdapter, rewardedAd.responseInfo, logger, null)
            }
        }
    }

    /**
     * Each paid event is logged and forwarded with loadParams.impressionOnPaidEvent, the same flag
     * RewardedAdCallback passes with impressions.
     */
    internal fun paidEventListener() = OnPaidEventListener { value ->
        logger.debug { paidEventMessage(value) }
        AdEventLogger.notifyPaidEvent(this, logger, loadParams.impressionOnPaidEvent, value)
    }

    /**
     * If no rewardListener is set, the reward is only logged as a missing listener.
     */
    internal fun rewardListener() = OnUserEarnedRewardListener {
        logger.debug { rewardEventName }
        rewardListener?.onEarnReward() ?: AdEventLogger.logMissingListener(logger, "onEarnReward")
    }

    companion object {
        private fun isReadyMessage(result: Boolean) = "Adapter isReady() called - Result $result"

        private fun paidEventMessage(value: AdValue) =
            "onPaidEvent: currencyCode=${value.currencyCode}, precisionType=${value.precisionType}, valueMicros=${value.valueMicros}"

        private fun blockedMessage(info: AdQualityAdInfo) = "onAdBlocked for adUnit: ${info.adUnitId}"

        private const val loadMessage = "Adapter load() called"
        private const val destroyMessage = "Adapter destroy() called"
        private const val showMessage = "Adapter show() called"
        private const val rewardEventName = "onUserEarnedReward"
    }
}
