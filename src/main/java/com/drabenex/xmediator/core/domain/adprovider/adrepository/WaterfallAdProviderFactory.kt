/*
 * Builds one WaterfallLoader per ad load, giving it a WaterfallRequest2 filled with app, device,
 * consent, user, stats and cache data. The request carries the test and verbose flags read from
 * InitRepository at call time, along with a cache status reporter for the requested key. The
 * loader gets this request, the shared waterfall lifecycle and an instance resolver from
 * DependencyContainer. Results go to a cache writer over the registry's cache for the same key.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallBannerFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallLoader
import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStatsService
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
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * Constructor arguments are shared by every loader this factory creates, while placement, uuid,
 * notifier, size and key change per call.
 */
internal class WaterfallAdProviderFactory(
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
    private val abTestService: ABTestService,
) : WaterfallBannerFactory {

    /**
     * Session settings are read through this on every create call, so each loader sees the values
     * current when it was made.
     */
    private val sessionParamsRepository: InitRepository = InitRepository

    /**
     * size is nullable and goes unchanged into both the request and the ad loader, so non-banner
     * loads can pass null.
     */
    override fun create(
        placementId: String,
        uuid: String,
        loadResultNotifier: LoadResultNotifier,
        size: Banner.Size?,
        adCacheType: AdTypeKey
    ): WaterfallLoader {
        // The test and verbose flags are copied into the request as plain values when the loader
        // is built.
        val test = sessionParamsRepository.initSettings.test
        val verbose = sessionParamsRepository.initSettings.verbose
        // Both requestAdType and localAdType come from the same key, so the request and the loader
        // always agree on ad type.
        val requestAdType = adCacheType.toAdType()

        // The cache report's instance configuration is null when the sendCacheReport toggle is off
        // or when adCache is null. takeIf on the factory only gates on the toggle before reading
        // adCache. The ad configuration is always passed from adRepositoryData.
        val request = WaterfallRequest2(
            placementId = placementId,
            adType = requestAdType,
            isTest = test,
            verbose = verbose,
            appDetails = appDetails,
            deviceProvider = deviceProvider,
            userPropertiesService = userPropertiesService,
            appStatusProvider = appStatusProvider,
            bannerSize = size,
            consentRepository = cmpEnrichedConsentRepository,
            globalStatsReporter = globalStatsReporter,
            sessionScopeReporter = with(adCacheServiceFactory) { SessionScopeFactory(this) },
            cacheStatusReporter = CacheStatusReporter(
                adConfiguration = sessionParamsRepository.adRepositoryData.cacheReportConfig,
                instanceConfiguration = takeIf { XMediatorToggles.sendCacheReport }
                    ?.let { sessionParamsRepository.adCache?.cacheReportConfig },
                cacheInstanceProvider = adCacheServiceFactory.repositoryFor(adCacheType),
                instanceCache = DependencyContainer.adCacheProvider.getInstanceCache(adCacheType),
            ),
            discardedCachedInstancesRepository = discardedCachedInstancesRepository,
            behavioralStatsService = behavioralStatsService,
            abTestService = abTestService
        )
        // Computed again from the same key. It equals requestAdType.
        val localAdType = adCacheType.toAdType()

        // The resolver and the loader each get their own WaterfallResultBuilder over the same
        // statsRepository. The resolver writes to the registry's cache for the requested key
        // through AdCacheWriter.
        return WaterfallLoader(
            placementId = placementId,
            waterfallRequestFactory = request,
            repository = waterfallRepository,
            dispatchers = dispatchers,
            timeProvider = timeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            loadResultNotifier = loadResultNotifier,
            adType = localAdType,
            instanceResolverFactory = DependencyContainer.createAdLoader(
                uuid = uuid,
                adFormat = adCacheType,
                timeProvider = timeProvider,
                size = size,
                cacheWriter = AdCacheWriter(adCacheServiceFactory.repositoryFor(adCacheType)),
                resultBuilder = WaterfallResultBuilder(statsRepository),
            ),
            internalLoadResultFactory = WaterfallResultBuilder(statsRepository),
        )
    }
}
