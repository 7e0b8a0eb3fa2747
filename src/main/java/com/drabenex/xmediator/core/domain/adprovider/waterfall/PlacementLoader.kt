/*
 * Decides whether a placement may load and, if so, runs the load end to end. loadPlacement checks
 * the global toggles in a fixed order and returns an error result for the first that matches: app
 * disabled, placement not allowed (only when settings placements are enabled), then native or
 * app-open ads switched off. Otherwise, on the main dispatcher, it generates a request id, takes
 * the next lifecycle instance for the placement, builds and runs a prebid action suited to the
 * cache key, creates an event tracker and asks the banner factory for a WaterfallLoader. The
 * result of that loader's requestWaterfall is returned. The single request id ties the prebid
 * action, the tracker and the loader to one load.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import android.app.Application
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.adprovider.AdProviderLogger
import com.drabenex.xmediator.core.domain.adprovider.PlacementPolicy
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.prebid.PrebidAdapter
import com.drabenex.xmediator.core.domain.prebid.PrebidConfig
import com.drabenex.xmediator.core.domain.waterfall.WaterfallInstanceFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.execute
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidAppOpenAdapter
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidAppOpenConfig
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidBannerAdapter
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidBannerConfig
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidCacheEntry
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidInterstitialAdapter
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidInterstitialConfig
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidNativeAdapter
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidNativeConfig
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidUnitSource
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator2
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.withContext

/**
 * One loader serves a single AdTypeKey, so every branch below keys off that fixed type.
 * resolveWaterfallFactory builds the WaterfallLoader for each call.
 */
internal class PlacementLoader(
    private val application: Application,
    private val resolveWaterfallFactory: WaterfallBannerFactory,
    private val adCacheType: AdTypeKey,
    private val adLifecycleFactory: WaterfallInstanceFactory,
    private val dispatchers: CoroutineDispatchers,
) {

    /**
     * Each loader owns its generator, and every call to loadPlacement draws a new id from it.
     */
    private val uuidGenerator: UuidGenerator2 = UuidGenerator()

    /**
     * Placement allow-list comes from the shared placementFilter in DependencyContainer, which the
     * settings initializer fills; the filter is read once when this loader is constructed.
     */
    private val placementValidator: PlacementPolicy = DependencyContainer.placementFilter

    /**
     * The error side carries a WaterfallResult explaining why nothing loaded. The success path
     * returns whatever requestWaterfall produces.
     */
    suspend fun loadPlacement(
        request: AdRequest
    ): Either<WaterfallResult, LoadResult3> {

        val placementId = request.placementId
        val properties = request.customProperties

        // Branch order sets precedence. For example, with the app disabled and the placement not
        // allowed, only the app-disabled message is logged and AppDisabled is returned, because
        // isAllowed is never consulted.
        return when {
            XMediatorToggles.isAppDisabled -> {
                AdProviderLogger.logInfo(adCacheType.toString()) { appDisabledMessage(placementId) }
                error(WaterfallResult.AppDisabled)
            }

            // With isUseSettingsPlacementsEnabled off, every placement id passes this check
            // regardless of the filter.
            XMediatorToggles.isUseSettingsPlacementsEnabled &&
                !placementValidator.isAllowed(placementId) -> {

                AdProviderLogger.logInfo(adCacheType.toString()) { placementDisabledMessage(placementId) }
                error(WaterfallResult.PlacementDisabled)
            }

            // The native and app-open guards return the same RequestError with Unexpected("ad type
            // not enabled") and log nothing, so callers cannot tell these two cases apart by the
            // result alone.
            adCacheType.toAdType() == AdType.NATIVE && !XMediatorToggles.isNativeAdsEnabled -> {
                error(WaterfallResult.RequestError(httpError = HttpError.Unexpected("ad type not enabled")))
            }

            adCacheType.toAdType() == AdType.APP_OPEN && !XMediatorToggles.isAppOpenAdEnabled -> {
                error(WaterfallResult.RequestError(httpError = HttpError.Unexpected("ad type not enabled")))
            }

            else -> {

                // All remaining work, including prebid and waterfall resolution, runs on the
                // main dispatcher.
                withContext(dispatchers.main) {
                    AdProviderLogger.logInfo(adCacheType.toString()) { resolvingMessage(request) }

                    // This id is passed to the prebid action, the tracker and the factory (as its
                    // uuid), so all three report under one request.
                    val requestId = uuidGenerator.generate()

                    // A new lifecycle instance is taken on every load that passes the guards,
                    // before prebid runs, and is later handed to requestWaterfall.
                    val entity = adLifecycleFactory.nextInstance(placementId)

                    // The when is an expression without else, so it has to cover every AdTypeKey
                    // subtype. Banner keys use PrebidCacheEntry with the key's size and
                    // PrebidUnitSource, and native keys use the native pair.
                    val prebidAction = when (adCacheType) {
                        is AdTypeKey.BannerKey -> DependencyContainer.createPrebidAction(
                            placementId = placementId,
                            adapter = PrebidCacheEntry(adCacheType.size), config = PrebidUnitSource(),
                            application = application,
                            requestId = requestId,
                        )

                        is AdTypeKey.FullscreenKey -> {
                            // A fullscreen key is mapped by its AdType: BANNER and INTERSTITIAL
                            // get their own adapters, and any other type falls through to the
                            // app-open adapter.
                            val prebidAdapter: PrebidAdapter = when (adCacheType.toAdType()) {
                                AdType.BANNER -> PrebidBannerAdapter()
                                AdType.INTERSTITIAL -> PrebidInterstitialAdapter()
                                else -> PrebidAppOpenAdapter()
                            }

                            // This mapping has to stay in step with the adapter choice above, so
                            // that adapter and config always describe the same format.
                            val prebidConfig: PrebidConfig = when (adCacheType.toAdType()) {
                                AdType.BANNER -> PrebidBannerConfig()
                                AdType.INTERSTITIAL -> PrebidInterstitialConfig()
                                else -> PrebidAppOpenConfig()
                            }

                            DependencyContainer.createPrebidAction(
                                placementId = placementId,
                                adapter = prebidAdapter, config = prebidConfig,
                                application = application,
                                requestId = requestId
                            )
                        }
                        is AdTypeKey.NativeKey -> DependencyContainer.createPrebidAction(
                            placementId = placementId,
                            adapter = PrebidNativeAdapter(), config = PrebidNativeConfig(), application = application, requestId = requestId
                        )
                    }

                    // The bid results are not inspected here; they pass unchanged into
                    // requestWaterfall.
                    val bidResults = prebidAction.execute()

                    val loadResultNotifier = DependencyContainer.createAdEventTracker(
                        placementId = placementId, adType = adCacheType.toAdType(), requestId = requestId
                    )

                    // The size goes through only for BannerKey. A FullscreenKey whose AdType is
                    // BANNER still passes null.
                    resolveWaterfallFactory
                        .create(
                            placementId,
                            requestId,
                            loadResultNotifier,
                            (adCacheType as? AdTypeKey.BannerKey)?.size,
                            adCacheType
                        ).requestWaterfall(
                            waterfallAdLifecycle = entity,
                            bidResults = bidResults,
                            customProperties = properties
                        )
                }
            }
        }
    }

    companion object {

        fun placementDisabledMessage(placementId: String) =
            "Placement disabled, placement_id = $placementId is not valid skipping load"

        fun appDisabledMessage(placementId: String) =
            "App disabled, placement_id = $placementId skipping load"

        /**
         * This relies on AdRequest's toString for its content.
         */
        fun resolvingMessage(request: AdRequest) =
            "to resolve $request"
    }
}
