/*
 * Connects the mediation core to the MAX SDK by building banner, interstitial and rewarded
 * adapters and their bidder counterparts. The plain adapters wrap an already cached ad object that
 * callers pass in params under "cached_ad". The bidder adapters build a fresh ad object for a bid
 * slot, wrapped in the same type the matching plain adapter reads from "cached_ad". All paths
 * share the companion state: the activity reference is overwritten by every create call that takes
 * a provider and by initialize, and the feature flags are recomputed from key presence by each
 * initialize and isInitialized call.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinRewardedAd
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AdWrapper
import com.drabenex.xmediator.mediation.applovin.internal.BannerParams
import com.drabenex.xmediator.mediation.applovin.internal.BidSlotBidderAdapter
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdapterImpl
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxCachedInterstitial
import com.drabenex.xmediator.mediation.applovin.internal.MaxCachedRewarded
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialAd2
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialHandler
import com.drabenex.xmediator.mediation.applovin.internal.MaxSdkConfig
import com.drabenex.xmediator.mediation.applovin.internal.RewardedParams
import java.lang.ref.WeakReference

/**
 * Implements both the client bidding and the classic mediation contracts, so a single instance
 * serves both the bidder and the cached-ad paths.
 */
class XMediatorMaxMediationNetwork : ClientBidderNetwork, MediationNetwork {

    companion object {
        /**
         * Log category handed to every ad object, to applyDoNotSell and to the config parser, so
         * all output from this network shares one tag.
         */
        val networkIdentifier: Category = LogTags.max

        @JvmField
        var currentActivity: WeakReference<Activity>? = null

        // Feature flags enabled by the presence of the matching "adapter_max_*" keys in the params
        @JvmField
        var destroyBannerEnabled = false
        @JvmField
        var destroyFullscreenEnabled = false
        @JvmField
        var acceptNoEcpmEnabled = false
        @JvmField
        var creativeTypeEnabled = false
        @JvmField
        var logHtmlEnabled = false

        /**
         * Returns the best activity/context available for operations that require it.
         * Prefers the current activity if available, otherwise returns the provided context.
         */
        @JvmStatic
        fun resolveContext(context: Context): Context {
            // Falls back to the given context when no reference was stored or when the activity
            // has already been collected.
            return currentActivity?.get() ?: context
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Stored before applyDoNotSell so that resolveContext prefers this request's activity over
        // the Application.
        currentActivity = activityProvider

        AppLovinInitializer.applyDoNotSell(params, resolveContext(context), networkIdentifier)

        // The safe cast yields null both when the key is absent and when it holds another type, so
        // either case becomes InvalidConfiguration.
        val bannerParams = when (val cachedAd = params["cached_ad"] as? AdWrapper) {
            null -> Either.Error(AdapterLoadError.InvalidConfiguration)
            else -> Either.Success(BannerParams(cachedAd))
        }

        return when (bannerParams) {
            is Either.Success -> Either.Success(
                MaxBannerAdapter(bannerParams.value)
            )

            is Either.Error -> Either.Error(bannerParams.error)
        }
    }

    override suspend fun createBannerBidderAdapter(
        configuration: BannerBidderConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> {
        // Uses the bid ID as the ad unit, with no placement, auto refresh on and visibility
        // awareness off; the retry setting is read from AppLovinInitParams at creation time.
        val bannerAd = MaxBannerAd(
            adUnitId = configuration.bidSlot.bidID,
            placement = null,
            bannerSize = configuration.bannerSize,
            category = networkIdentifier,
            localExtraParams = emptyMap(),
            autoRefresh = true,
            visibilityAware = false,
            disableAutoRetry = AppLovinInitParams.bannerAutoRetriesDisabled,
        )
        // Never fails; the AdWrapper built here is the same type createBannerAdapter expects under
        // "cached_ad".
        return Either.Success(
            BidSlotBidderAdapter(
                ad = AdWrapper(bannerAd),
                bidSlot = configuration.bidSlot,
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same ordering as the banner path: the activity is stored before applyDoNotSell resolves
        // its context.
        currentActivity = activityProvider

        AppLovinInitializer.applyDoNotSell(params, resolveContext(context), networkIdentifier)

        // Only a MaxCachedInterstitial is accepted; any other value, or a missing key, produces
        // InvalidConfiguration.
        val interstitial = when (val cachedAd = params["cached_ad"] as? MaxCachedInterstitial) {
            null -> Either.Error(AdapterLoadError.InvalidConfiguration)
            else -> Either.Success(MaxInterstitialAd2(cachedAd))
        }

        return when (interstitial) {
            is Either.Success ->
                Either.Success(InterstitialAdapterImpl(interstitial.value))

            is Either.Error -> Either.Error(interstitial.error)
        }
    }

    override suspend fun createInterstitialBidderAdapter(
        configuration: BidderConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> {
        // Builds a new interstitial handler for the bid slot; no local extras are passed.
        val ad = MaxInterstitialHandler(
            adUnitId = configuration.bidSlot.bidID,
            category = networkIdentifier,
            localExtraParams = emptyMap(),
            disableAutoRetry = AppLovinInitParams.interstitialAutoRetriesDisabled,
        )
        // Wraps the handler in MaxCachedInterstitial, the type createInterstitialAdapter reads
        // from "cached_ad".
        return Either.Success(
            BidSlotBidderAdapter(
                ad = MaxCachedInterstitial(ad),
                bidSlot = configuration.bidSlot,
            )
        )
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        currentActivity = activityProvider

        AppLovinInitializer.applyDoNotSell(params, resolveContext(context), networkIdentifier)

        // Only a MaxCachedRewarded is accepted, and it is wrapped in RewardedParams before the
        // adapter is built.
        val rewarded = when (val cachedAd = params["cached_ad"] as? MaxCachedRewarded) {
            null -> Either.Error(AdapterLoadError.InvalidConfiguration)
            else -> Either.Success(RewardedParams(cachedAd))
        }

        return when (rewarded) {
            is Either.Success -> Either.Success(
                ApplovinRewardedAdapter(rewarded.value)
            )

            is Either.Error -> Either.Error(rewarded.error)
        }
    }

    /**
     * Rewarded bidding goes through this video entry point and produces the MaxCachedRewarded type
     * that createRewardedAdapter expects.
     */
    override suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        val ad = ApplovinRewardedAd(
            adUnitId = configuration.bidSlot.bidID,
            category = networkIdentifier,
            localExtraParams = emptyMap(),
            disableAutoRetry = AppLovinInitParams.rewardedAutoRetriesDisabled,
        )
        return Either.Success(
            BidSlotBidderAdapter(
                ad = MaxCachedRewarded(ad),
                bidSlot = configuration.bidSlot,
            )
        )
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activityProvider: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Parsing runs first so the SDK can be configured as early as possible; a parse error is
        // held back and returned further down.
        val appLovinInitParams = AppLovinInitParams.ConfigParser.parse(params, "max", null, networkIdentifier)
        // MaxSdkConfig.configure runs only when parsing succeeds.
        if (appLovinInitParams is Either.Success) {
            MaxSdkConfig.configure(context, appLovinInitParams.value)
        }

        // A child-directed validation error returns at once, before the activity or any flag is
        // touched.
        val childDirected = when (val r = AppLovinInitializer.validateChildDirected(params)) {
            is Either.Error -> return Either.Error(r.error)
            is Either.Success -> r.value
        }

        currentActivity = activityProvider

        // Only the presence of each key matters, not its value. Example: a
        // "adapter_max_destroy_banner" entry holding false still turns the flag on, while a
        // missing key resets it to false.
        destroyBannerEnabled = params.containsKey("adapter_max_destroy_banner")
        destroyFullscreenEnabled = params.containsKey("adapter_max_destroy_fullscreen")
        acceptNoEcpmEnabled = params.containsKey("adapter_max_accept_no_ecpm")
        creativeTypeEnabled = params.containsKey("adapter_max_creative_type")
        logHtmlEnabled = params.containsKey("adapter_max_log_html")

        // A parse error is returned only here, so by then the activity and all five flags have
        // already been updated.
        val data = when (appLovinInitParams) {
            is Either.Error -> return Either.Error(appLovinInitParams.error)
            is Either.Success -> appLovinInitParams.value
        }

        // Receives the resolved context, meaning the stored activity when it is still alive.
        AppLovinInitializer.initializeLocked(resolveContext(context), data)

        return Either.Success(Unit)
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> {
        // Child-directed validation is checked first, so an error here leaves the flags unchanged.
        val childDirected = when (val r = AppLovinInitializer.validateChildDirected(params)) {
            is Either.Error -> return Either.Error(r.error)
            is Either.Success -> r.value
        }

        // The flags are recomputed here as in initialize, so whichever of the two methods ran last
        // decides their values.
        destroyBannerEnabled = params.containsKey("adapter_max_destroy_banner")
        destroyFullscreenEnabled = params.containsKey("adapter_max_destroy_fullscreen")
        acceptNoEcpmEnabled = params.containsKey("adapter_max_accept_no_ecpm")
        creativeTypeEnabled = params.containsKey("adapter_max_creative_type")
        logHtmlEnabled = params.containsKey("adapter_max_log_html")

        // Do-not-sell is applied before parsing, so it still runs even when the config later fails
        // to parse.
        AppLovinInitializer.applyDoNotSell(params, resolveContext(context), networkIdentifier)

        val data = when (val r = AppLovinInitParams.ConfigParser.parse(params, "max", null, networkIdentifier)) {
            is Either.Error -> return Either.Error(r.error)
            is Either.Success -> r.value
        }

        // Unlike initialize, this call receives the raw context rather than resolveContext's
        // result, and its Either is returned unchanged.
        return AppLovinInitializer.initialize(context, data)
    }
}
