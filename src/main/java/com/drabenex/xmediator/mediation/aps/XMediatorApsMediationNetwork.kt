/*
 * Acts as the APS network for the mediation layer: it turns incoming parameter maps into banner
 * and full-screen ad adapters, and turns bidder configurations into client-side bidder adapters
 * whose kind depends on ApsInitializer's target mediation. Every entry point taking params first
 * rejects child-directed requests with the coppa_not_supported error. initialize reads toggles
 * into companion-level state shared by all instances, then hands parsed ApsInitParams to
 * ApsInitializer. The bidder factories return an Initialization error until ApsInitializer reports
 * itself initialized, and when the response cache is on, banner adapters take responses from the
 * shared cache instead of the params map.
 */
package com.drabenex.xmediator.mediation.aps

import android.app.Activity
import android.app.Application
import android.content.Context

import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.adapter.ApsInitializer
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderInterstitialAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderVideoAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsFullscreenAdapter
import com.drabenex.xmediator.mediation.aps.entities.ApsInitParams
import com.drabenex.xmediator.mediation.aps.entities.TargetMediation
import com.drabenex.xmediator.mediation.aps.metamediation.ApsLevelPlayClientBidderAdapter
import com.drabenex.xmediator.mediation.aps.metamediation.ApsMaxClientBidderAdapter
import com.drabenex.xmediator.mediation.aps.utils.DTBAdResponseCache
import com.drabenex.xmediator.mediation.aps.utils.getBannerSize
import com.drabenex.xmediator.mediation.aps.utils.getInterstitialSize
import com.drabenex.xmediator.mediation.aps.utils.getVideoSize
import com.drabenex.xmediator.mediation.aps.utils.aps

import java.lang.ref.WeakReference

public class XMediatorApsMediationNetwork : ClientBidderNetwork, MediationNetwork {
    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        applicationContext: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Picks the view context: a child-directed request returns the COPPA error at once; when
        // the adapter_aps_application_context key exists, whatever its value, the Application is
        // used; otherwise the weakly held Activity is used, or MISSING_ACTIVITY is returned if it
        // has been collected.
        val context = if (isChildDirected(params)) {
            return requestFailed()
        } else if (params.isApplicationContext()) {
            applicationContext
        } else {
            activity.get() ?: return missingActivityError()
        }
        val slotId = params["key_slot_id"] as? String
        // Without the shared cache the response must arrive in params under dtb_ad_response; a
        // missing or wrongly typed value gives InvalidConfiguration.
        return if (dTBAdResponseCache == null) {
            val dtbAdResponse = params["dtb_ad_response"] as? DTBAdResponse
            if (dtbAdResponse != null) {
                ApsBannerAdapter(context, dtbAdResponse, slotId).success()
            } else {
                AdapterLoadError.InvalidConfiguration.error()
            }
        } else {
            // With the cache on, any response in params is ignored and the cache is queried by
            // slot id, with a null id becoming the empty key; a null result from pull is reported
            // as ALREADY_LOADED.
            val cachedResponse = dTBAdResponseCache?.pull(slotId.orEmpty())
            XMediatorLogger.info(Category.aps) { "CreateBannerAdapter with AdCache " }
            cachedResponse?.let { dtbAdResponse ->
                ApsBannerAdapter(context, dtbAdResponse, slotId).success()
            } ?: AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED")
                .error()
        }
    }

    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Bidder adapters need APS's SDK ready, so until ApsInitializer reports it this returns
        // the Initialization error and builds no adapter.
        return if (!ApsInitializer.isInitialized()) {
            AdapterLoadError.Initialization.error()
        } else {
            createBannerBidderAdapterInternal(config)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return if (isChildDirected(params)) {
            requestFailed()
        } else {
            // Interstitials reuse the rewarded path, so both get an ApsFullscreenAdapter; this
            // compiles only because RewardedAdapter is a subtype of InterstitialAdapter.
            createRewardedAdapter(params, applicationContext, activity)
        }
    }

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return if (!ApsInitializer.isInitialized()) {
            AdapterLoadError.Initialization.error()
        } else {
            createInterstitialBidderAdapterInternal(config)
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return if (isChildDirected(params)) {
            requestFailed()
        } else {
            val dtbAdResponse = params["dtb_ad_response"] as? DTBAdResponse
            val slotId = params["key_slot_id"] as? String
            if (dtbAdResponse != null) {
                // The full-screen adapter receives the weak Activity reference itself rather than
                // a resolved context, and this path never consults the response cache.
                ApsFullscreenAdapter(activity, dtbAdResponse, slotId).success()
            } else {
                AdapterLoadError.InvalidConfiguration.error()
            }
        }
    }

    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return if (!ApsInitializer.isInitialized()) {
            AdapterLoadError.Initialization.error()
        } else {
            createVideoBidderAdapterInternal(config)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        return if (isChildDirected(params)) {
            requestFailed()
        } else {
            // Toggles are applied before the init params are parsed, so they take effect even when
            // ApsInitParams.create returns an error.
            initToggles(params)
            // A parse error is passed back unchanged as the result; on success, whatever
            // ApsInitializer.initialize returns becomes this call's result.
            when (val result = ApsInitParams.create(params)) {
                is Either.Error -> result.error.error()
                is Either.Success -> {
                    ApsInitializer.initialize(activity, result.value)
                }
            }
        }
    }

    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> {
        // Params and context are ignored; the answer comes solely from ApsInitializer's state.
        return ApsInitializer.isInitialized().success()
    }

    /**
     * Writes companion state shared by every instance. The cache is created once, on the first
     * initialize whose adapter_aps_cache is Boolean true, and a later call without the flag leaves
     * it in place. bannerDestroy is overwritten on every call, so one call with the key followed
     * by one without it leaves false.
     */
    private fun initToggles(params: Map<String, Any?>) {
        if (params.isApsCacheEnabled()) {
            XMediatorLogger.debug(Category.aps) { "AdCache enabled" }

            if (dTBAdResponseCache == null) {
                dTBAdResponseCache = DTBAdResponseCache()
            }
        }

        bannerDestroy = params.isBannerDestroyEnabled()
    }

    private fun createBannerBidderAdapterInternal(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // The banner size is computed once from the requested size and bid slot, and whichever
        // branch is taken uses it.
        val dtbAdSize = getBannerSize(config.bannerSize, config.bidSlot)
        // MAX and LevelPlay target mediations get their client-bidder wrappers; any other target
        // gets the direct APS banner bidder, the only one handed the shared cache, which is the
        // same instance createBannerAdapter pulls from.
        return when (ApsInitializer.targetMediation) {
            TargetMediation.MAX ->
                ApsMaxClientBidderAdapter(
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = dtbAdSize
                ).success()
            TargetMediation.LEVELPLAY ->
                ApsLevelPlayClientBidderAdapter(
                    adType = AdType.BANNER,
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = dtbAdSize
                ).success()
            else ->
                ApsBidderBannerAdapter(
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = dtbAdSize,
                    dTBAdResponseCache = dTBAdResponseCache
                ).success()
        }
    }

    private fun createInterstitialBidderAdapterInternal(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // A VAST bid gets a video size built from ApsInitializer's application context and any
        // other bid gets its interstitial size; in the fallback branch the bid type also picks a
        // video or an interstitial bidder.
        return when (ApsInitializer.targetMediation) {
            TargetMediation.MAX ->
                ApsMaxClientBidderAdapter(
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = if (config.bidSlot.bidType == BidType.VAST) {
                        getVideoSize(ApsInitializer.applicationContext, config.bidSlot)
                    } else {
                        config.bidSlot.getInterstitialSize()
                    }
                ).success()
            TargetMediation.LEVELPLAY ->
                ApsLevelPlayClientBidderAdapter(
                    adType = AdType.INTERSTITIAL,
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = if (config.bidSlot.bidType == BidType.VAST) {
                        getVideoSize(ApsInitializer.applicationContext, config.bidSlot)
                    } else {
                        config.bidSlot.getInterstitialSize()
                    }
                ).success()
            else ->
                if (config.bidSlot.bidType == BidType.VAST) {
                    ApsBidderVideoAdapter(
                        bid = config.bidSlot,
                        consent = config.consent,
                        adSize = getVideoSize(ApsInitializer.applicationContext, config.bidSlot)
                    ).success()
                } else {
                    ApsBidderInterstitialAdapter(
                        bid = config.bidSlot,
                        consent = config.consent,
                        adSize = config.bidSlot.getInterstitialSize()
                    ).success()
                }
        }
    }

    private fun createVideoBidderAdapterInternal(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        val dtbAdSize = getVideoSize(ApsInitializer.applicationContext, config.bidSlot)
        return when (ApsInitializer.targetMediation) {
            TargetMediation.MAX ->
                ApsMaxClientBidderAdapter(
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = dtbAdSize
                ).success()
            // Unlike the interstitial factory, this one tells LevelPlay AdType.REWARDED for bids
            // created through the video bidder entry point.
            TargetMediation.LEVELPLAY ->
                ApsLevelPlayClientBidderAdapter(
                    adType = AdType.REWARDED,
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = dtbAdSize
                ).success()

            else ->
                ApsBidderVideoAdapter(
                    bid = config.bidSlot,
                    consent = config.consent,
                    adSize = dtbAdSize
                ).success()
        }
    }

    /**
     * Only a Boolean true enables the cache; a missing key, a false or a non-Boolean value such as
     * the string "true" all yield false.
     */
    private fun Map<String, Any?>.isApsCacheEnabled(): Boolean =
        get("adapter_aps_cache") as? Boolean ?: false

    /**
     * Only the key's presence counts, so even a value of false enables banner destroy.
     */
    private fun Map<String, Any?>.isBannerDestroyEnabled(): Boolean =
        containsKey("adapter_aps_banner_destroy")

    private fun Map<String, Any?>.isApplicationContext(): Boolean =
        containsKey("adapter_aps_application_context")

    /**
     * Strict equality with true: only a Boolean true marks the request child-directed, while null,
     * a missing key or the string "true" do not.
     */
    private fun isChildDirected(params: Map<String, Any?>): Boolean =
        params["com_weldedor_xmediator_is_child_directed"] == true

    /**
     * Shared rejection for child-directed requests, with adapter code 100200; it is typed Nothing
     * so it fits any adapter result.
     */
    private fun requestFailed(): Either<AdapterLoadError, Nothing> =
        AdapterLoadError.RequestFailed(
            adapterCode = 100200,
            errorName = "coppa_not_supported",
            errorDescription = "Is child directed set to true but not supported by the network"
        ).error()

    private fun missingActivityError(): Either<AdapterLoadError, Nothing> =
        AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error()

    companion object {
        // Held in the companion so every instance and every adapter created here see the same
        // cache; null means caching is off.
        private var dTBAdResponseCache: DTBAdResponseCache? = null
        // Defaults to true until the first initialize, which replaces it with whether
        // adapter_aps_banner_destroy is present; it is internal so other classes in this module
        // can read it.
        internal var bannerDestroy: Boolean = true
    }
}
