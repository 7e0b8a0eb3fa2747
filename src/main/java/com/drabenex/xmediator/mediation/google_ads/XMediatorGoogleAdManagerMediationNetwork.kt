/*
 * Connects Google Ad Manager to the mediation layer. initialize reads the raw parameter map and
 * starts the Mobile Ads SDK through MobileAdsInitializer. Each create method turns the same map
 * into AdLoadParams, sets the child-directed tag and test mode on GoogleAdsSdkConfigurator, builds
 * an AdLogger and wraps a format-specific adapter in a success. These settings are shared: every
 * adapter build rewrites them, so the latest request's consent and test flags are what the SDK
 * holds. If AdLoadParams.from fails, flatMap passes its error through, and no settings are
 * applied.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdLoadParams
import com.drabenex.xmediator.mediation.google_ads.internal.AdLogger
import com.drabenex.xmediator.mediation.google_ads.internal.AdManagerInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdManagerRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdMobBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.internal.AdStringService
import com.drabenex.xmediator.mediation.google_ads.internal.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAppOpenAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleNativeAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdManagerParams
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsCategories
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsSdkConfigurator
import com.drabenex.xmediator.mediation.google_ads.internal.MobileAdsInitializer
import java.lang.ref.WeakReference

/**
 * Mediation network for Google Ad Manager
 */
class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {

    /**
     * Returns whatever MobileAdsInitializer.initializeOnce returns; the parameter map is parsed
     * here with GoogleAdManagerParams, not AdLoadParams.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // GoogleAdManagerParams.from returns its value directly rather than an Either, so this
        // line adds no error branch of its own.
        val adParams = GoogleAdManagerParams.from(params)
        // The age-restricted tag is set before initializeOnce runs, so it is already in place when
        // the SDK is started.
        GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(adParams.consentInfo.isChildDirected)
        return MobileAdsInitializer.initializeOnce(applicationContext, adParams)
    }

    /**
     * Ignores both arguments and always succeeds, wrapping the initializer's current flag; false
     * means not yet initialized, never an error.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = MobileAdsInitializer.initialized.success()

    /**
     * Parsing, then SDK settings, then adapter construction; if the map cannot be parsed, the
     * AdapterLoadError comes back and nothing after it runs.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        AdLoadParams.from(params)
            .flatMap { params ->
                // Apply the SDK settings before the adapter is built
                GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(params.consent.isChildDirected)
                // Test mode needs the Application as well as the flag, unlike the child-directed
                // tag.
                GoogleAdsSdkConfigurator.updateTestMode(params.isTestMode, application)
                // Wraps the same params back in a success so the chain continues; this step cannot
                // fail.
                Unit.success().flatMap { params.success() }
            }
            .flatMap { params ->
                val logger = AdLogger(
                    GoogleAdsCategories.defaultCategory,
                    params.networkName,
                    params.adUnitId,
                    params.instanceId,
                )
                // The activity is passed on as a WeakReference, so the adapter does not keep the
                // Activity alive.
                AdManagerInterstitialAdapter(params, application, logger, activityWeakReference).success()
            }

    /**
     * Same pipeline as the interstitial factory; only the adapter type differs.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        AdLoadParams.from(params)
            .flatMap { params ->
                // Apply the SDK settings before the adapter is built
                GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(params.consent.isChildDirected)
                GoogleAdsSdkConfigurator.updateTestMode(params.isTestMode, application)
                Unit.success().flatMap { params.success() }
            }
            .flatMap { params ->
                val logger = AdLogger(
                    GoogleAdsCategories.defaultCategory,
                    params.networkName,
                    params.adUnitId,
                    params.instanceId,
                )
                AdManagerRewardedAdapter(params, application, logger, activityWeakReference).success()
            }

    /**
     * Same pipeline as the other formats, plus the requested bannerSize, which goes only to the
     * adapter.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        AdLoadParams.from(params)
            .flatMap { params ->
                // Apply the SDK settings before the adapter is built
                GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(params.consent.isChildDirected)
                GoogleAdsSdkConfigurator.updateTestMode(params.isTestMode, application)
                Unit.success().flatMap { params.success() }
            }
            .flatMap { params ->
                val logger = AdLogger(
                    GoogleAdsCategories.defaultCategory,
                    params.networkName,
                    params.adUnitId,
                    params.instanceId,
                )
                // Named arguments are used here, while the interstitial and rewarded adapters take
                // theirs by position.
                AdMobBannerAdapter(
                    bannerSize = bannerSize,
                    loadParams = params,
                    application = application,
                    logger = logger,
                    activityRef = activityWeakReference,
                ).success()
            }

    /**
     * Uses applySdkSettings, which does the same settings and logger steps that the three
     * factories above write out inline.
     */
    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        AdLoadParams.from(params)
            .flatMap { params ->
                val logger = applySdkSettings(params, application)
                // The request resolver is tagged "APO" and gets the activity reference, so
                // requests for this format are built with that tag.
                GoogleAppOpenAdapter(
                    loadParams = params,
                    activityWeakReference = activityWeakReference,
                    applicationContext = application,
                    logger = logger,
                    adRequestResolver = AdRequestResolver(AdStringService("APO"), params, activityWeakReference),
                    // Only the load params' price flag turns estimation on, as for the other placement adapters.
                    ecpmCalculator = EcpmCalculator(logger, params.isTestMode, params.isPriceExpected, false, false),
                ).success()
            }

    /**
     * Same flow as the app-open factory, but no EcpmCalculator is built for native ads.
     */
    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> =
        AdLoadParams.from(params)
            .flatMap { params ->
                val logger = applySdkSettings(params, application)
                // The resolver is tagged "NAT".
                GoogleNativeAdapter(
                    loadParams = params,
                    application = application,
                    logger = logger,
                    adRequestResolver = AdRequestResolver(AdStringService("NAT"), params, activityWeakReference),
                    activityWeakReference = activityWeakReference,
                ).success()
            }

    // The SDK-wide settings applied before an adapter is built, as for every format; returns the adapter's logger.
    private fun applySdkSettings(params: AdLoadParams, application: Application): AdLogger {
        GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(params.consent.isChildDirected)
        GoogleAdsSdkConfigurator.updateTestMode(params.isTestMode, application)
        // The default category is used here, while the bidding network's bidder loggers use the
        // prebid category.
        return AdLogger(GoogleAdsCategories.defaultCategory, params.networkName, params.adUnitId, params.instanceId)
    }
}
