/*
 * Turns the instance params into InMobi params, then either fails with an AdapterLoadError or
 * builds an adapter; interstitial and rewarded ads share one fullscreen adapter class. Every
 * parser first receives the params converted to text by asText. initialize may raise the SDK's log
 * level and then suspends until the SDK's init callback resumes it. isInitialized asks the SDK
 * directly and ignores the params.
 */
package com.drabenex.xmediator.mediation.inmobi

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
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.sdk.InMobiSdk
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * InMobi network entry point: starts the SDK with the account id, and builds the banner adapter
 * and the fullscreen adapter (for interstitial and rewarded) for an instance's placement.
 */
class XMediatorInMobiMediationNetwork : MediationNetwork {

    /** The params parsers read text; values such as the consent flags the core adds are not strings. */
    private fun Map<String, Any>.asText(): Map<String, String> = mapValues { it.value.toString() }

    /**
     * A parse failure stops here; otherwise the banner size and application go to the adapter.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        InMobiLoadParams.createFrom(params.asText()).flatMap { success(InMobiBannerAdapter(application, it, bannerSize)) }

    /**
     * Interstitials use InMobiFullscreenAdapter with the application and the load params.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        InMobiLoadParams.createFrom(params.asText()).flatMap { success(InMobiFullscreenAdapter(application, it)) }

    /**
     * Rewarded ads are built exactly like interstitials, with the same class.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        InMobiLoadParams.createFrom(params.asText()).flatMap { success(InMobiFullscreenAdapter(application, it)) }

    /**
     * Parsing comes first, so bad params fail before the log level changes or the SDK is called.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        InMobiInitParams.createFrom(params.asText()).flatMap { initParams ->
            if (initParams.verbose) InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
            // The verbose setting is applied before init and is not reset here. The SDK's callback
            // decides the result: a null error resumes with success, anything else resumes with
            // Initialization after its message is logged.
            wrapCallback(coroutineContext) { continuation ->
                InMobiSdk.init(applicationContext, initParams.sdkKey, null) { initError ->
                    if (initError == null) {
                        XMediatorLogger.debug(Category.inMobi) { "Init: success" }
                        continuation.resume(success(Unit))
                    } else {
                        XMediatorLogger.error(Category.inMobi) { "Init: ${initError.message}" }
                        continuation.resume(error(AdapterLoadError.Initialization))
                    }
                }
            }
        }

    /**
     * The params are not parsed, so even invalid ones get the SDK's own answer, and this method
     * never returns an error.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(InMobiSdk.isSDKInitialized())
}
