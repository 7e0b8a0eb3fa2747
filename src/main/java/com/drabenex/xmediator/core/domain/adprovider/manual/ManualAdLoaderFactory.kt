/*
 * Builds a fresh WaterfallLoader for each manual load, wired to a WaterfallRequest2 and an ad
 * loader. create first assembles the request from the injected providers, the placement, the ad
 * type derived from the cache key, an optional banner size and the test and verbose flags read
 * from InitRepository settings. It then hands that request to the loader, together with the
 * lifecycle, dispatchers, time provider, stats repository, request uuid and notifier. The factory
 * keeps no mutable state, so every call yields independent objects, including a new
 * SessionScopeFactory and new result builders.
 */
package com.drabenex.xmediator.core.domain.adprovider.manual

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryDefaults
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.NoOpCacheableAdListener
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallBannerFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallLoader
import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.initialization.InitializationContext
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallAdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedInstancesRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStatsService
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * Implements WaterfallBannerFactory for PlacementLoader. Every constructor dependency is only
 * forwarded into the request or the loader and is never called here.
 */
internal class ManualAdLoaderFactory(
    private val waterfallRepository: WaterfallAdLifecycle,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider2,
    private val statsRepository: StatsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val cmpEnrichedConsentRepository: ConsentRepository3,
    private val globalStatsReporter: SessionTracker,
    private val adCacheServiceFactory: AdCacheRegistry,
    private val discardedCachedInstancesRepository: DiscardedInstancesRepository,
    private val behavioralStatsService: BehavioralStatsService,
    private val abTestService: ABTestService
) : WaterfallBannerFactory {

    /**
     * This is bound to the InitRepository object rather than injected, and its settings are read
     * inside create, so each load picks up the test and verbose flags current at call time.
     */
    private val sessionParamsRepository: InitializationContext = InitRepository

    /**
     * uuid is the per-load request id; it goes to the loader and the ad loader but not into the
     * request. size is null for anything that is not a banner key.
     */
    override fun create(
        placementId: String,
        uuid: String,
        loadResultNotifier: LoadResultNotifier,
        size: Banner.Size?,
        adCacheType: AdTypeKey
    ): WaterfallLoader {
        // The argument order is positional and must match WaterfallRequest2's constructor.
        // adCacheType.toAdType() turns the cache key into the AdType the request carries, and the
        // same conversion is repeated for the loader below.
        val waterfallRequest =
            WaterfallRequest2(
                placementId,
                adCacheType.toAdType(),
                sessionParamsRepository.settings.test,
                sessionParamsRepository.settings.verbose,
                appDetails,
                deviceProvider,
                userPropertiesService,
                appStatusProvider,
                size,
                cmpEnrichedConsentRepository,
                globalStatsReporter,
                SessionScopeFactory(adCacheServiceFactory),
                AdRepositoryDefaults,
                discardedCachedInstancesRepository,
                behavioralStatsService,
                abTestService
            )

        // The ad loader gets NoOpCacheableAdListener rather than a caller-supplied listener. Two
        // separate WaterfallResultBuilder instances are made from the same statsRepository, one
        // for the ad loader and one for the WaterfallLoader itself.
        return WaterfallLoader(
            placementId,
            waterfallRequest,
            waterfallRepository,
            dispatchers,
            timeProvider,
            statsRepository,
            uuid,
            loadResultNotifier,
            adCacheType.toAdType(),
            DependencyContainer.createAdLoader(
                timeProvider,
                uuid,
                adCacheType,
                size,
                NoOpCacheableAdListener,
                WaterfallResultBuilder(statsRepository)
            ),
            WaterfallResultBuilder(statsRepository)
        )
    }
}
