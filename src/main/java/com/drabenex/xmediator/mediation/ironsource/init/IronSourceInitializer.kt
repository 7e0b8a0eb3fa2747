/*
 * Starts the IronSource SDK and answers whether a given configuration has already been
 * initialized. initialize checks that the SDK is available, parses the parameter map, applies the
 * toggles and mediation type, and registers the demand-only interstitial and rewarded listeners.
 * It then suspends until the init callback resumes it. The shared state is lastInitParams:
 * wasInitializedWith writes it, and isInitialized reads it to detect a change of app key.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceRewardedManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.IronSourceAds.AdFormat
import com.unity3d.ironsourceads.LogLevel
import kotlin.coroutines.coroutineContext

class IronSourceInitializer {

    /**
     * Stays null until wasInitializedWith is called; because the setter is private, that method is
     * the only way to record a completed initialization.
     */
    var lastInitParams: IronSourceInitParams? = null
        private set

    private fun getLegacyAdFormats(): List<AdFormat> {
        return listOf(AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED)
    }

    private fun getLogLevel(params: IronSourceInitParams): LogLevel {
        return when (params.verbose) {
            true -> LogLevel.VERBOSE
            false -> LogLevel.NONE
        }
    }

    /**
     * With stored key "A", params with key "A" give success(true) and key "B" gives
     * ReInitialization; with nothing stored the result is success(false).
     */
    private fun isInitializedFor(params: IronSourceInitParams): Either<AdapterLoadError, Boolean> {
        // A previous initialization with a different app key cannot be reused
        lastInitParams?.takeUnless { it.appKey == params.appKey }?.let {
            return error(AdapterLoadError.ReInitialization)
        }

        return success(lastInitParams != null)
    }

    /**
     * Parsing errors, such as a blank app key, are returned unchanged before the stored params are
     * consulted.
     */
    fun isInitialized(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean> {
        val initParams: Either<AdapterLoadError, IronSourceInitParams> = IronSourceInitParams.createFrom(context, params)

        return when (initParams) {
            is Either.Success -> isInitializedFor(initParams.value)
            is Either.Error -> error(initParams.error)
        }
    }

    internal fun wasInitializedWith(params: IronSourceInitParams) {
        lastInitParams = params
    }

    suspend fun initialize(params: Map<String, Any?>?, applicationContext: Context): Either<AdapterLoadError, Unit> {
        // A failed SDK availability check stops here, before the parameters are parsed or any SDK
        // call is made.
        val checkInit = IronSourceSdkInitChecker.checkInit(IronSourceInitializer::class.java)
        when (checkInit) {
            is Either.Success -> {
                // Continue
            }
            is Either.Error -> {
                return error(checkInit.error)
            }
        }

        val createFrom = IronSourceInitParams.createFrom(applicationContext, params)
        val initParams: IronSourceInitParams

        when (createFrom) {
            is Either.Success -> {
                initParams = createFrom.value
            }
            is Either.Error -> {
                return error(createFrom.error)
            }
        }

        IronSourceToggles.readFrom(initParams)
        IronSource.setMediationType(initParams.mediationName)
        val initRequest = InitRequest.Builder(initParams.appKey)
            .withLegacyAdFormats(getLegacyAdFormats())
            .withLogLevel(getLogLevel(initParams))
            .build()

        // Both listeners are registered before IronSourceAds.init runs, so demand-only
        // interstitial and rewarded callbacks already have these managers in place.
        IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
        IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)
        // Suspends the caller until IronSourceInitListener resumes the continuation with the
        // result; the listener receives this initializer, the parsed params and the continuation.
        return wrapCallback(coroutineContext) { continuation ->
            IronSourceAds.init(applicationContext, initRequest, IronSourceInitListener(this, initParams, continuation))
        }
    }

}
