/*
 * Acts as the MAX postbid mediation network. initialize parses the parameters, configures the MAX
 * SDK, validates child-directed settings and then runs the shared AppLovinInitializer. Each
 * create*Adapter call applies do-not-sell settings, parses the per-placement config and wraps a
 * format-specific ad object in its adapter. State is shared through companion objects: the last
 * activity reference handed in, the destroy and no-eCPM flags, and the auto-retry flags that
 * AppLovinInitParams.ConfigParser sets while parsing initialization params. Adapters created
 * before any such parse therefore see every auto-retry switch as false.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.AdapterConfigParser
import com.drabenex.xmediator.mediation.applovin.internal.AppOpenAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.AppOpenParams
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialHandler
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinRewardedAd
import com.drabenex.xmediator.mediation.applovin.internal.PostbidParams
import com.drabenex.xmediator.mediation.applovin.internal.MaxSdkConfig
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAd
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS

import java.lang.ref.WeakReference

class XMediatorMaxPostbidMediationNetwork : ConfigurableMediationNetwork, MediationNetwork {

    // region - Adapters -------------------------------------------------------------------------------------------------

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // Every factory overwrites the shared activity reference first, so resolveContext below
        // and later update calls use the activity of the most recent caller.
        activityReference = activityWeakReference
        val initializer = AppLovinInitializer
        val context = application.resolveContext()
        val logCategory = tag
        // Do-not-sell settings are applied before the config is parsed, so they take effect even
        // when parsing fails and the method returns an error.
        initializer.applyDoNotSell(params, context, logCategory)
        // A parse error is passed straight back to the caller as the same AdapterLoadError.
        val config = when (val parsed = AdapterConfigParser.parseConfig(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        // disableAutoRetry is a Boolean snapshot of the companion flag taken now. A later parse
        // does not change an adapter that has already been created.
        return AppOpenParams(
            adUnitId = config.adUnitId,
            logCategory = tag,
            additionalParams = getApsParams(config),
            disableAutoRetry = AppLovinInitParams.appOpenAutoRetriesDisabled,
        ).let(::AppOpenAdapterImpl).success()
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        activityReference = activityWeakReference
        val initializer = AppLovinInitializer
        val context = application.resolveContext()
        val logCategory = tag
        initializer.applyDoNotSell(params, context, logCategory)
        val config = when (val parsed = AdapterConfigParser.parseConfig(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        // Auto-refresh and visibility-aware refresh come from the per-placement config, while the
        // retry switch comes from the process-wide flag.
        return MaxBannerAd(
            adUnitId = config.adUnitId,
            placement = config.adSpace,
            bannerSize = bannerSize,
            category = tag,
            localExtraParams = getApsParams(config),
            autoRefresh = config.maxEnableAutorefresh,
            visibilityAware = config.fixAutoRefresh,
            disableAutoRetry = AppLovinInitParams.bannerAutoRetriesDisabled
        ).let(::BannerAdapterImpl).success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        activityReference = activityWeakReference
        val context = application.resolveContext()
        val logCategory = tag
        // Inside run the initializer is the receiver and the block yields the parse result. This
        // keeps the same order as the other factories: do-not-sell first, then parsing.
        val applovinInterstitialConfig = AppLovinInitializer.run {
            applyDoNotSell(params, context, logCategory)
            AdapterConfigParser.parseConfig(params)
        }
        val config = when (applovinInterstitialConfig) {
            is Either.Error -> return applovinInterstitialConfig.error.error()
            is Either.Success -> applovinInterstitialConfig.value
        }
        return MaxInterstitialHandler(
            adUnitId = config.adUnitId,
            category = tag,
            localExtraParams = getApsParams(config),
            disableAutoRetry = AppLovinInitParams.interstitialAutoRetriesDisabled
        ).let(::AppLovinInterstitialAdapter).success()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        activityReference = activityWeakReference
        val context = application.resolveContext()
        val logCategory = tag
        val applovinRewardedConfig = AppLovinInitializer.run {
            applyDoNotSell(params, context, logCategory)
            AdapterConfigParser.parseConfig(params)
        }
        val config = when (applovinRewardedConfig) {
            is Either.Error -> return applovinRewardedConfig.error.error()
            is Either.Success -> applovinRewardedConfig.value
        }
        return ApplovinRewardedAd(
            adUnitId = config.adUnitId,
            category = tag,
            localExtraParams = getApsParams(config),
            disableAutoRetry = AppLovinInitParams.rewardedAutoRetriesDisabled,
        ).let(::AppLovinRewardedAdapter).success()
    }

    // endregion

    // region - Initialization -------------------------------------------------------------------------------------------

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = initializeAdapter(params, applicationContext, activity)

    /**
     * Returns the Either of the initializer's initialize call after the initialization checks.
     * Child-directed validation runs first, then the flag assignments, do-not-sell, and parsing
     * with the fixed "max" name and max log category. A validation or parse error returns early,
     * before initialize is reached.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        return AppLovinInitializer.run {
            when (val childDirected = validateChildDirected(params)) {
                is Either.Error -> return childDirected.error.error()
                is Either.Success -> Unit
            }
            // Key presence alone decides each flag. acceptNoECPM is the inverse: true unless the
            // disabling key is present.
            destroyBanner = params.containsKey("adapter_max_destroy_banner")
            destroyFulllscreen = params.containsKey("adapter_max_destroy_fullscreen")
            acceptNoECPM = !params.containsKey("adapter_max_accept_no_ecpm_disabled")
            // The supplied context is resolved to the stored activity when one is still alive.
            applyDoNotSell(params, applicationContext.resolveContext(), tag)
            val initParams = when (
                val parsed = AppLovinInitParams.ConfigParser.parse(
                    params = params,
                    mediationName = "max",
                    versionName = null,
                    categoryLogging = LogTags.max
                )
            ) {
                is Either.Error -> return parsed.error.error()
                is Either.Success -> parsed.value
            }
            initialize(applicationContext, initParams)
        }
    }

    /**
     * Unlike isInitialized, parsing happens before child-directed validation so the SDK
     * configuration can be applied first. A parse error is only reported after validation has
     * passed.
     */
    private suspend fun initializeAdapter(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val parsedParams = AppLovinInitParams.ConfigParser.parse(
            params = params,
            mediationName = "max",
            versionName = null,
            categoryLogging = LogTags.max
        )
        // The SDK configuration is applied even when the child-directed validation fails afterwards
        if (parsedParams is Either.Success) {
            MaxSdkConfig.configure(applicationContext, parsedParams.value)
        }
        AppLovinInitializer.run {
            when (val childDirected = validateChildDirected(params)) {
                is Either.Error -> return childDirected.error.error()
                is Either.Success -> Unit
            }
            // The activity is stored only after validation succeeds, so a rejected initialization
            // leaves the previous reference in place.
            activityReference = activity
            destroyBanner = params.containsKey("adapter_max_destroy_banner")
            destroyFulllscreen = params.containsKey("adapter_max_destroy_fullscreen")
            acceptNoECPM = !params.containsKey("adapter_max_accept_no_ecpm_disabled")
            val data = when (parsedParams) {
                is Either.Error -> return parsedParams.error.error()
                is Either.Success -> parsedParams.value
            }
            // initializeLocked receives the live activity when available. Its return value is not
            // inspected, so once it returns the method reports Unit success.
            initializeLocked(applicationContext.resolveContext(), data)
        }
        return Unit.success()
    }

    // endregion

    override fun update(configuration: MediationAdapterConfiguration) {
        // An Updated user id is forwarded only if it is non-null and non-empty, and only while the
        // stored activity is still alive. Otherwise the update is dropped.
        if (configuration.userId is MediationAdapterProperty.Updated) {
            // The generic type is erased at runtime, so this cast only checks for Updated and
            // relies on the value being a String?.
            val id = (configuration.userId as MediationAdapterProperty.Updated<String?>).value
            if (!id.isNullOrEmpty()) {
                activityReference?.get()?.let { activity ->
                    AppLovinInitializer.setUserId(activity, id)
                }
            }
        }
    }

    /**
     * Looks up the APS response for the config's slot id and turns its pair into a single-entry
     * map for the ad's local extras. A null slot id or no response yields an empty map.
     */
    private fun getApsParams(config: PostbidParams): Map<String, Any> =
        config.apsSlotId
            ?.let { MaxMediationAPS.popResponseFor(it) }
            ?.let { mapOf(it.first to it.second) }
            ?: emptyMap()

    companion object {
        private val tag = LogTags.maxPostbid

        // Shared by all instances and written by every factory and by initialization. Because the
        // reference is weak, the activity can be collected, after which get() returns null.
        var activityReference: WeakReference<Activity>? = null

        // Publicly readable, writable only inside this class, and false by default.
        var destroyBanner: Boolean = false
            private set

        var destroyFulllscreen: Boolean = false
            private set

        var acceptNoECPM = false
            private set

        // Prefers the last stored activity while it is alive, else falls back to the receiver. For
        // example, application.resolveContext() gives the activity while it lives and the
        // application after it has been collected.
        private fun Context.resolveContext() = activityReference?.get() ?: this
    }
}
