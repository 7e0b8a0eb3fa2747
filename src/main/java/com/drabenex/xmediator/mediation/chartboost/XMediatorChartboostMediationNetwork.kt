/*
 * Turns raw instance params into typed Chartboost params, then either returns InvalidConfiguration
 * through Either or hands them to a new adapter. initialize suspends on the SDK's start callback
 * through wrapCallback and records the params in the shared SingleInit only when start succeeds.
 * isInitialized parses the same kind of params and leaves the answer to that SingleInit. Building
 * an adapter does not check that initialize has run.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Chartboost network entry point: starts the SDK with the app id and signature, and builds the
 * banner, interstitial and rewarded adapters for an instance's ad location.
 */
class XMediatorChartboostMediationNetwork : MediationNetwork {

    /**
     * Shared by initialize and isInitialized; the only thing written into it here is what a
     * successful start records.
     */
    private val initOrchestrator = SingleInit()

    /**
     * A missing or blank "location" ends here as InvalidConfiguration and no adapter is built;
     * otherwise the banner size and application go straight to the adapter.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        ChartboostLoadParams.createFrom(params).flatMap { success(ChartboostBannerAdapter(application, it, bannerSize)) }

    /**
     * Parses the params the same way as the banner path; the interstitial adapter receives only
     * the load params.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        ChartboostLoadParams.createFrom(params).flatMap { success(ChartboostInterstitialAdapter(it)) }

    /**
     * Same parsing again; the rewarded adapter also receives only the load params.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        ChartboostLoadParams.createFrom(params).flatMap { success(ChartboostRewardedAdapter(it)) }

    /**
     * A missing app id or signature fails before the SDK is touched. Otherwise the coroutine
     * suspends until Chartboost calls back, and the result is whichever branch that callback
     * resumes with.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        ChartboostInitParams.createFrom(params).flatMap { initParams ->
            wrapCallback(coroutineContext) { continuation ->
                Chartboost.startWithAppId(applicationContext, initParams.appId, initParams.appSignature) { startError ->
                    if (startError == null) {
                        XMediatorLogger.debug(Category.chartboost) { "Init: success" }
                        // Recorded only on success, so isInitialized compares later params with these.
                        initOrchestrator.wasInitializedWith(initParams)
                        continuation.resume(success(Unit))
                    } else {
                        // The SDK's error code name and exception message, when there is one, go
                        // only to the log; callers see just the generic Initialization error.
                        XMediatorLogger.error(Category.chartboost) { "Init: ${startError.code.name} -> ${startError.exception?.message}" }
                        continuation.resume(error(AdapterLoadError.Initialization))
                    }
                }
            }
        }

    /**
     * Invalid params give InvalidConfiguration rather than false; valid ones are compared with
     * what SingleInit holds.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        ChartboostInitParams.createFrom(params).flatMap { initOrchestrator.isInitializedFor(it) }
}
