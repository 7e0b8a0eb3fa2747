/*
 * Connects AppLovin to the mediation layer through the MediationNetwork interface. Each of the
 * three adapter factories first applies the do-not-sell setting from params. It then requires a
 * "zone_id" entry, wraps it in an AppLovinZone and returns the matching adapter, or returns
 * InvalidConfiguration when the entry is missing. initialize and isInitialized both check the
 * child-directed parameter, then parse an init config using the mediation name (default
 * "XMediator") and a fixed version string. They hand that config to AppLovinInitializer, and any
 * validation or parse error returns before the initializer is called.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinZone
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import java.lang.ref.WeakReference

internal class XMediatorAppLovinMediationNetwork : MediationNetwork {
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        AppLovinInitializer.applyDoNotSell(params, application, LogTags.appLovin)
        emptyMap<String, Any>()
        // The elvis return leaves the function when zone_id is absent, after applyDoNotSell has
        // already run, so the do-not-sell setting is applied even when the adapter is refused.
        val zone = AppLovinZone(params["zone_id"] as String? ?: return error(AdapterLoadError.InvalidConfiguration))

        return success(
            AppLovinBannerAdapter(
                loadParams = zone,
                bannerSize = bannerSize
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        AppLovinInitializer.applyDoNotSell(params, application, LogTags.appLovin)
        emptyMap<String, Any>()
        // Same zone lookup as for banners; this adapter also receives the application.
        val zone = AppLovinZone(params["zone_id"] as String? ?: return error(AdapterLoadError.InvalidConfiguration))
        return success(AppLovinInterstitialAdapter2(application = application, zone = zone))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        AppLovinInitializer.applyDoNotSell(params, application, LogTags.appLovin)
        emptyMap<String, Any>()
        val zone = AppLovinZone(params["zone_id"] as String? ?: return error(AdapterLoadError.InvalidConfiguration))
        // Unlike the interstitial adapter, this one is built from the zone alone.
        return success(AppLovinRewardedAdapter2(zone))
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // onError returns the error from initialize directly, so .value is read only when
        // validation succeeded.
        val childDirected = AppLovinInitializer.validateChildDirected(params)
            .onError { return error(it) }
            .value

        // Used when params has no mediation_name entry.
        val mediationName = params["mediation_name"] as String? ?: "XMediator"
        val config = AppLovinInitParams.ConfigParser.parse(
            params = params,
            mediationName = mediationName,
            versionName = "13.5.1.1",
            categoryLogging = LogTags.appLovin
        )
            .onError { return error(it) }
            .value

        // The result of initializeLocked is not checked, so once the config parses this method
        // reports success.
        AppLovinInitializer.initializeLocked(applicationContext, config)
        return success(Unit)
    }

    /**
     * Differs from initialize in two ways: it applies the do-not-sell setting, and it returns
     * AppLovinInitializer.initialize's own result for the same config instead of a fixed success.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> {
        val childDirected = AppLovinInitializer.validateChildDirected(params)
            .onError { return error(it) }
            .value

        val errorTag = LogTags.appLovin

        // Runs only after child-directed validation passes, so an invalid child-directed value
        // returns before the do-not-sell setting is applied.
        AppLovinInitializer.applyDoNotSell(params, applicationContext, errorTag)

        val mediationName = params["mediation_name"] as String? ?: "XMediator"
        val config = AppLovinInitParams.ConfigParser.parse(
            params = params,
            mediationName = mediationName,
            versionName = "13.5.1.1",
            categoryLogging = errorTag
        )
            .onError { return error(it) }
            .value

        // The Boolean and any error come straight from the initializer.
        return AppLovinInitializer.initialize(applicationContext, config)
    }
}
