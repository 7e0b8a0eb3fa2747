/*
 * Serves Google Mobile Ads in two stages: first as a client bidder, then as a mediation network
 * that shows the winning bid. initialize or isInitialized builds a GoogleAdsClientState from the
 * parameter map and stores it in clientState. Each bidder factory needs that state; without it, it
 * returns an Initialization error. With it, it builds a bidder that has a prebid logger, a request
 * resolver tagged by format, an EcpmCalculator set from the state's flags, the Main dispatcher and
 * an optional shared cache. Later, the mediation create methods get that same bidder object back
 * in the map under "google-ad", next to "google-placement-id". They wrap it in a placement adapter
 * and pick the cache with the same state flag, so the bidding and showing stages share one cache
 * or none.
 */
package com.drabenex.xmediator.mediation.google_ads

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
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdLoadParams
import com.drabenex.xmediator.mediation.google_ads.internal.AdLogger
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.internal.AdStringService
import com.drabenex.xmediator.mediation.google_ads.internal.BidCache
import com.drabenex.xmediator.mediation.google_ads.internal.BidResponseCache
import com.drabenex.xmediator.mediation.google_ads.internal.BiddableInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.BidderResponseRegistry
import com.drabenex.xmediator.mediation.google_ads.internal.ConsentInfo
import com.drabenex.xmediator.mediation.google_ads.internal.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsCategories
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsClientState
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsSdkConfigurator
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerPlacementAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInterstitialAd
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedBidder
import com.drabenex.xmediator.mediation.google_ads.internal.MobileAdsInitializer
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers

/**
 * Client bidding network for Google Mobile Ads.
 */
class XMediatorGoogleAdsClientBiddingNetwork : ClientBidderNetwork, MediationNetwork {

    @JvmField
    var clientState: GoogleAdsClientState? = null

    /**
     * Builds load params from a bid configuration instead of a parameter map. Only the bid id,
     * test mode, ad unit id, consent, mediation name and debug flag come from the inputs; every
     * other position is a fixed null or boolean.
     */
    fun createAdParams(
        configuration: BidderConfiguration
    ): AdLoadParams {
        val bidSlot = configuration.bidSlot
        val bidId = bidSlot.bidID
        // With no state, test mode is false and the mediation name below falls back to
        // "XMediator". The ad unit id may stay null.
        val isTestMode = clientState?.isTestMode ?: false
        val adUnitId = clientState?.adUnitId
        val consentInfo =
            configuration.consent.run {
                // Consent values come from this bid's configuration, and the fifth ConsentInfo
                // argument is always false.
                ConsentInfo(hasUserConsent, doNotSell, isChildDirected, economicArea, false)
            }
        return AdLoadParams(
            bidId,
            isTestMode,
            null,
            null,
            adUnitId,
            null,
            null,
            null,
            null,
            consentInfo,
            clientState?.mediationName ?: "XMediator",
            clientState?.debugEnabled ?: false,
            null,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
        )
    }

    /**
     * The state is stored before initialization starts, so the bidder factories can use it even if
     * initializeOnce returns an error.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val state = GoogleAdsClientState.GoogleAdsClientStateFactory.create(applicationContext, params)
        clientState = state
        // Uses the consent settings parsed at start-up, not those of any single bid.
        GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(state.settings.consentInfo.isChildDirected)
        return MobileAdsInitializer.initializeOnce(
            applicationContext,
            state.settings
        )
    }

    /**
     * Checking also rebuilds and overwrites clientState from the map it is given. A caller that
     * only calls this still gets a usable state for the bidder factories.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        clientState = GoogleAdsClientState.GoogleAdsClientStateFactory.create(applicationContext, params)
        return MobileAdsInitializer.initialized.success()
    }

    /**
     * clientState is the run receiver, so context, settings and the admob* flags below are read
     * from it. If clientState is null, the elvis branch returns AdapterLoadError.Initialization.
     */
    override suspend fun createBannerBidderAdapter(
        configuration: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        clientState?.run {
            // The tag comes from the start-up consent, while adParams below take consent from this
            // bid's configuration.
            GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(settings.consentInfo.isChildDirected)
            // The banner configuration is reduced to its bid slot and consent; the banner size is
            // passed to the adapter separately.
            val adParams = createAdParams(BidderConfiguration(configuration.bidSlot, configuration.consent))
            // The network name and instance id are null because a bid request has neither.
            val logger = AdLogger(
                GoogleAdsCategories.prebidCategory,
                null,
                adParams.adUnitId,
                null,
            )
            // The activity reference is empty (WeakReference(null)) because no Activity is
            // available at bid time.
            val requestResolver = AdRequestResolver(
                AdStringService("BAN"),
                adParams,
                WeakReference(null),
            )
            // Legacy eCPM estimation stays on unless admobBiddingEcpmLegacyDisabled is true. The
            // recursive flags are passed through as they are.
            GoogleBannerAdapter(
                context,
                configuration.bidSlot,
                requestResolver,
                configuration.bannerSize,
                adParams,
                logger,
                EcpmCalculator(
                    logger,
                    adParams.isTestMode,
                    !admobBiddingEcpmLegacyDisabled,
                    admobBiddingEcpmRecursive,
                    admobBiddingEcpmRecursiveFallback
                ),
                Dispatchers.Main,
                bidCache = if (clientState?.admobBiddingCacheBan == true) {
                    // BidCache is named directly here, with no instance accessor, unlike the
                    // caches the other formats use.
                    BidCache
                } else {
                    null
                },
            ).success()
        } ?: AdapterLoadError.Initialization.error()

    /**
     * Builds the rewarded bidder; "video" here means rewarded, as the "REW" tag and
     * GoogleRewardedBidder show.
     */
    override suspend fun createVideoBidderAdapter(
        configuration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        clientState?.run {
            GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(settings.consentInfo.isChildDirected)
            val adParams = createAdParams(configuration)
            val logger = AdLogger(
                GoogleAdsCategories.prebidCategory,
                null,
                adParams.adUnitId,
                null,
            )
            val requestResolver = AdRequestResolver(
                AdStringService("REW"),
                adParams,
                WeakReference(null),
            )
            GoogleRewardedBidder(
                context = context,
                bidSlot = configuration.bidSlot,
                adRequestResolver = requestResolver,
                logger = logger,
                ecpmCalculator = EcpmCalculator(
                    logger,
                    adParams.isTestMode,
                    !admobBiddingEcpmLegacyDisabled,
                    admobBiddingEcpmRecursive,
                    admobBiddingEcpmRecursiveFallback
                ),
                mainCoroutineDispatcher = Dispatchers.Main,
                bidCache = if (admobBiddingCacheRew) {
                    // Used only when admobBiddingCacheRew is on. createRewardedAdapter checks the
                    // same flag, so both stages use the same registry.
                    BidderResponseRegistry.instance
                } else {
                    null
                },
            ).success()
        } ?: AdapterLoadError.Initialization.error()

    /**
     * Same steps as the video bidder, with the "ITT" tag and GoogleInterstitialAd.
     */
    override suspend fun createInterstitialBidderAdapter(
        configuration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        clientState?.run {
            GoogleAdsSdkConfigurator.updateTagForAgeRestrictedTreatment(settings.consentInfo.isChildDirected)
            val adParams = createAdParams(configuration)
            val logger = AdLogger(
                GoogleAdsCategories.prebidCategory,
                null,
                adParams.adUnitId,
                null,
            )
            val requestResolver = AdRequestResolver(
                AdStringService("ITT"),
                adParams,
                WeakReference(null),
            )
            GoogleInterstitialAd(
                context = context,
                bidSlot = configuration.bidSlot,
                adRequestResolver = requestResolver,
                logger = logger,
                ecpmCalculator = EcpmCalculator(
                    logger,
                    adParams.isTestMode,
                    !admobBiddingEcpmLegacyDisabled,
                    admobBiddingEcpmRecursive,
                    admobBiddingEcpmRecursiveFallback
                ),
                dispatcher = Dispatchers.Main,
                bidResponseCache = if (admobBiddingCacheItt) {
                    // Chosen by admobBiddingCacheItt, the same flag createInterstitialAdapter
                    // checks.
                    BidResponseCache.instance
                } else {
                    null
                },
            ).success()
        } ?: AdapterLoadError.Initialization.error()

    /**
     * Shows an interstitial that was bid earlier. "google-ad" must hold the GoogleInterstitialAd
     * made by createInterstitialBidderAdapter. A missing key or a value of another type becomes
     * null through the safe casts, and the call fails with RequestFailed(100001).
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val adId = (params["google-placement-id"] as? String)
        val biddedInterstitialAd = (params["google-ad"] as? GoogleInterstitialAd)

        return if (adId != null && biddedInterstitialAd != null) {
            val subNetworkName = params["sub-network-name"] as? String
            // If clientState is null, no cache is used, even when the bidder was built with one.
            val adCache =
                if (clientState?.admobBiddingCacheItt == true) BidResponseCache.instance else null
            BiddableInterstitialAdapter(
                adId,
                biddedInterstitialAd,
                subNetworkName,
                adCache
            ).success()
        } else {
            AdapterLoadError.RequestFailed(100001).error()
        }
    }

    /**
     * Needs the GoogleRewardedBidder built by createVideoBidderAdapter, found under "google-ad".
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val adId = (params["google-placement-id"] as? String)
        val rewardedBidder = (params["google-ad"] as? GoogleRewardedBidder)

        return if (adId != null && rewardedBidder != null) {
            val subNetworkName = params["sub-network-name"] as? String
            // Reuses the bidder's logger, so log lines from bidding and showing share one context.
            val logger = rewardedBidder.logger
            val cache = if (clientState?.admobBiddingCacheRew == true) {
                BidderResponseRegistry.instance
            } else null

            GoogleRewardedAdapter(
                adId,
                subNetworkName,
                rewardedBidder,
                logger,
                cache
            ).success()
        } else {
            AdapterLoadError.RequestFailed(100001).error()
        }
    }

    /**
     * Needs the GoogleBannerAdapter built by createBannerBidderAdapter. The bannerSize argument is
     * not used; the size was fixed when the bid was made.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val adId = (params["google-placement-id"] as? String)
        val biddedBannerAd = (params["google-ad"] as? GoogleBannerAdapter)

        return if (adId != null && biddedBannerAd != null) {
            GoogleBannerPlacementAdapter(
                adId,
                params["sub-network-name"] as? String,
                biddedBannerAd,
                if (clientState?.admobBiddingCacheBan == true) {
                    BidCache
                } else {
                    null
                },
            ).success()
        } else {
            // Same failure code as the other two formats when the placement id or bidded ad is
            // missing.
            AdapterLoadError.RequestFailed(100001).error()
        }
    }

}
