/*
 * Connects Vungle to the mediation. initialize validates app_id and suspends until VungleAds.init
 * reports success or failure, while isInitialized asks VungleAds directly. createBannerAdapter
 * turns the params into VungleLoadParams before building the banner adapter. Interstitial and
 * rewarded requests always fail at once with InvalidConfiguration, without touching the SDK.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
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
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Vungle network entry point: starts the SDK with the app id and builds the banner adapter for an
 * instance's placement. Interstitial and rewarded have no adapter, so they answer
 * InvalidConfiguration, as MediationNetwork does for the formats a network lacks.
 */
class XMediatorVungleMediationNetwork : MediationNetwork {

    /**
     * flatMap passes param errors from VungleLoadParams through unchanged, so only a valid
     * placement reaches the adapter constructor.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        VungleLoadParams.createFrom(params).flatMap {
            success(VungleBannerAdapter(activityWeakReference, application, it, bannerSize))
        }

    /**
     * No Vungle adapter is built for this format, whatever the params.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = error(AdapterLoadError.InvalidConfiguration)

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = error(AdapterLoadError.InvalidConfiguration)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // app_id may be of any type; toString turns it into text before the blank check.
        val appId = params["app_id"]?.toString()
        // Returning early keeps the SDK from being started with a missing or blank id.
        if (appId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
        // wrapCallback suspends until one of the listener methods resumes the continuation.
        return wrapCallback(coroutineContext) { continuation ->
            VungleAds.init(applicationContext, appId, object : InitializationListener {
                override fun onSuccess() {
                    XMediatorLogger.debug(Category.vungle) { "Init: success" }
                    continuation.resume(success(Unit))
                }

                override fun onError(vungleError: VungleError) {
                    // The Vungle code and message are only logged; the result is the generic
                    // Initialization error.
                    XMediatorLogger.error(Category.vungle) { "Init: Code ${vungleError.code} - ${vungleError.errorMessage}" }
                    continuation.resume(error(AdapterLoadError.Initialization))
                }
            })
        }
    }

    /**
     * Ignores params and context; the answer comes straight from VungleAds, so it reflects any
     * earlier start in this process.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(VungleAds.isInitialized())
}
