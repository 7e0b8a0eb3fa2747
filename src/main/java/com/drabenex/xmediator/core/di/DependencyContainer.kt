/*
 * Wires the SDK's services into one process-wide object graph. Almost every service is built on
 * first access through Kotlin `lazy`, so a dependency is constructed only when something that
 * needs it is read. `initialize` must run first: it stores the application and app key and builds
 * the shared OkHttp client, and many lazies call `requireApplication()` or read `okHttpClient` and
 * `appKey`, which throw before then. Feature toggles and stored settings are read once, when a
 * lazy is first evaluated, to choose between real and no-op implementations, so each choice stays
 * fixed for the process. The `create…` functions instead assemble fresh per-request objects on
 * every call while reusing the shared singletons.
 */
package com.drabenex.xmediator.core.di

import android.app.Application
import android.os.Build
import com.drabenex.xmediator.consent.ConsentPreferences
import com.drabenex.xmediator.consent.ConsentSynchronizer
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.adprovider.AdProviderFactory
import com.drabenex.xmediator.core.domain.adprovider.PlacementFilter
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryFillerServiceFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryProvider
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdResultListener
import com.drabenex.xmediator.core.domain.adprovider.adrepository.IsAdRepositoryPlacement
import com.drabenex.xmediator.core.domain.adprovider.adrepository.PlacementRepositoryChecker
import com.drabenex.xmediator.core.domain.adprovider.adrepository.WaterfallAdProviderFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.SessionParamsInitializer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.BannerSizeDetector
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdLoaderFactory
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdPlacementResolverFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallContext
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceInitializer
import com.drabenex.xmediator.core.domain.banner.BannerStateProvider
import com.drabenex.xmediator.core.domain.cache.AdCacheProvider
import com.drabenex.xmediator.core.domain.cache.CacheStub
import com.drabenex.xmediator.core.domain.capping.domain.engine.CappingEngine
import com.drabenex.xmediator.core.domain.capping.domain.initializer.CappingInitializer
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingProviders
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingRuleEvaluator
import com.drabenex.xmediator.core.domain.capping.infrastructure.ConditionDeserializer
import com.drabenex.xmediator.core.domain.capping.infrastructure.repository.RollingWindowLimitProvider
import com.drabenex.xmediator.core.domain.capping.infrastructure.SnapshotUpdater
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.DisabledCappingEngine
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.RuleCappingEngine
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.SwitchingCappingEngine
import com.drabenex.xmediator.core.domain.capping.infrastructure.initializer.DisabledCappingInitializer
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.ImpressionMetrics
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.MetricRouter
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.MetricsRecorder
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.PropertiesMetrics
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.PurchaseMetrics
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.SessionMetrics
import com.drabenex.xmediator.core.domain.cmp.CmpService
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentRepository2
import com.drabenex.xmediator.core.domain.consent.ConsentInfoProvider
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdController
import com.drabenex.xmediator.core.domain.initialization.CircuitBreakerSettingsProvider
import com.drabenex.xmediator.core.domain.initialization.InitializationStatusHolder
import com.drabenex.xmediator.core.domain.initialization.InitializationStatusProvider
import com.drabenex.xmediator.core.domain.initialization.InitializationManager
import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.drabenex.xmediator.core.domain.initialization.XMediatorInitializer
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationStatus
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfoFactory
import com.drabenex.xmediator.core.domain.initialization.settings.InMemorySettingsStore
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsApi
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsInitializer
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRepository
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsStore
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterUpdateService
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkInitializer
import com.drabenex.xmediator.core.domain.mediation.MediationNetworks
import com.drabenex.xmediator.core.domain.prebid.PrebidAdapter
import com.drabenex.xmediator.core.domain.prebid.PrebidConfig
import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionTracker
import com.drabenex.xmediator.core.domain.segmentation.impressions.NoOpImpressionStorage
import com.drabenex.xmediator.core.domain.segmentation.impressions.RoomImpressionStorage
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.RoomImpressionRepository
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseTracker
import com.drabenex.xmediator.core.domain.segmentation.purchases.NoOpPurchaseTracker
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseRequestBuilder
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseNotifier
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseTrackingApi
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api.PurchaseNotifierApi
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api.PurchaseApiRepository
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesRepository
import com.drabenex.xmediator.core.domain.segmentation.session.NoOpSegmentationService
import com.drabenex.xmediator.core.domain.segmentation.session.SegmentationService
import com.drabenex.xmediator.core.domain.segmentation.session.SegmentationSessionReporter
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStatsService
import com.drabenex.xmediator.core.domain.segmentation.stats.NoOpBehavioralStatsService
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationStatsReporter
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SessionStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionConfigurationRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore.DataStoreStatsSnapshotRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsRoomRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.segmentation.stats.util.StatsUpdateScheduler
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.domain.tracking.TrackingServices
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.tracking.TrackingDataSource
import com.drabenex.xmediator.core.domain.tracking.UserIdProvider
import com.drabenex.xmediator.core.domain.tracking.adopportunity.LoadedAdObjectTrackerFactory
import com.drabenex.xmediator.core.domain.tracking.adopportunity.LoadedAdObjectsRegistry
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.adopportunity.DefaultAdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.adopportunity.NoOpAdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEventFactory
import com.drabenex.xmediator.core.domain.tracking.batch.BatchProcessor
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequestFactory
import com.drabenex.xmediator.core.domain.tracking.batch.EventBatcher
import com.drabenex.xmediator.core.domain.tracking.batch.ResultTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesRepository
import com.drabenex.xmediator.core.domain.waterfall.WaterfallAdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.WaterfallInstanceFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.actions.CircuitBreakerStateRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLoadRequest
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.RequestPrebids
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedInstancesRepository
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InMemoryDiscardedInstancesRepository
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.NeverConfigurationCacheService
import com.drabenex.xmediator.core.infrastructure.api.BatchEventsApi
import com.drabenex.xmediator.core.infrastructure.api.CircuitBreakerWaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.cache.CachedWaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.cache.ResponseCache
import com.drabenex.xmediator.core.infrastructure.api.interceptors.BaseInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.CompositeInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.RequestHeadersInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.RetryInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.StatusInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSelector
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchRepository
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitcher
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.NoOpHostSwitchInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.PingApi
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.PingService
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreCircuitBreakerSettings
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreCircuitBreakerStateRepository
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerDto
import com.drabenex.xmediator.core.infrastructure.dto.ConditionDto
import com.drabenex.xmediator.core.infrastructure.dto.MergedPayload
import com.drabenex.xmediator.core.infrastructure.dto.MergingJsonSerializer
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.repository.ApplicationExitRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.infrastructure.AndroidAppExitRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorTrackingConfiguration
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.ErrorTrackingStateRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.CrashErrorTracker
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.init.domain.InitErrorTracker
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashTracker
import com.drabenex.xmediator.core.infrastructure.providers.AdaptersProvider
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreDebugModeProvider
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreUserIdProvider
import com.drabenex.xmediator.core.infrastructure.providers.DefaultConsentInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.DefaultDeviceInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.DefaultStatsInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.ReflectionAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.AdInstanceRepository
import com.drabenex.xmediator.core.infrastructure.repositories.BannerConfigRepository
import com.drabenex.xmediator.core.infrastructure.repositories.BatchEventsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.DataStoreAdInstanceSource
import com.drabenex.xmediator.core.infrastructure.repositories.PrebidPartnerRepository
import com.drabenex.xmediator.core.infrastructure.repositories.MemoryPrebidPartnerRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepository
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallResponseMapper
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.LoadPerceivedStopWatch
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.drabenex.xmediator.core.utils.short
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryPlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.PackageManagerServiceDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

/**
 * Being a Kotlin `object`, every field lives for the whole process and is shared by all callers.
 * The eager fields without `lazy` are created when the object is first touched, which can be
 * before `initialize` runs, so none of them may need the application.
 */
@Suppress("TooManyFunctions")
internal object DependencyContainer {

    /**
     * Null until `initialize` sets it. Code should read it through `requireApplication()`, which
     * turns the null into an IllegalStateException with a setup message instead of a bare
     * NullPointerException.
     */
    var application: Application? = null
    /**
     * Declared lateinit, so reading it before `initialize` throws
     * UninitializedPropertyAccessException. `hasAppKey()` tests it without throwing, and the
     * purchase and ad-opportunity trackers use that test to fall back to their no-op versions.
     */
    lateinit var appKey: String
    /**
     * Copied from the init settings in `initialize` and stays null when those settings carry none.
     * `appInfo` captures whatever value is present on its own first read, so a later change is not
     * seen there.
     */
    var clientVersion: String? = null
    /**
     * Built in `initialize` with the shared composite interceptor and the cookie jar. `retrofit`
     * and `pingRetrofit`, and through `retrofit.callFactory()` also `settingsApi`, all send
     * requests through it, so none of them may be first read before `initialize` has run.
     */
    lateinit var okHttpClient: OkHttpClient
    /**
     * Declared lateinit and assigned nowhere in this object, so it has to be set from outside
     * before `createPrebidAction` is called; otherwise that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityProvider: ToggleableActivityProvider

    // The cookie store of the OkHttp cookie jar built in `initialize`.
    val cookieManager: CookieManager by lazy {
        // ACCEPT_ALL makes the jar store cookies from any host, not only from the host that served
        // the request, so every API call on the shared client can send back cookies received
        // earlier.
        CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
    }
    /**
     * Created eagerly with the object. `appInfo` and the two reflection-based status mapper
     * services all read adapter data from this one instance.
     */
    val adaptersProvider = AdaptersProvider()
    /**
     * Uses its own plain OkHttpClient, so image downloads bypass the shared composite interceptor
     * and cookie jar that the API clients go through.
     */
    val imageDownloader: OkHttpImageDownloader by lazy { OkHttpImageDownloader(OkHttpClient(), InMemoryImagesRepository) }
    val cmpService: CmpService by lazy { CmpService(consentSettings) }
    /**
     * Eager and built around a CacheStub. Every WaterfallContext returned by `createAdLoader`
     * receives this same provider instance.
     */
    val adCacheProvider = AdCacheProvider(CacheStub())
    /**
     * Eager, and the same instance is handed to `userProperties`, the mediation adapter update
     * service and the caching wrapper provider.
     */
    val mediationNetworks = MediationNetworks()
    /**
     * Eager because it needs only `mediationNetworks`. It is injected into request headers,
     * waterfall loaders, purchase and batch event builders and capping metrics, so user property
     * changes reach all of them through this one object.
     */
    val userProperties = UserPropertiesRepository(mediationNetworks)
    /**
     * Exposed as the ConsentRepository interface. `cmpService` and `cmpEnrichedConsentRepository`
     * both wrap this same instance, so they read the same consent values.
     */
    val consentSettings: ConsentRepository by lazy { ConsentRepository2() }
    /**
     * Needs the application, so its first read, and the first read of anything built on it, must
     * come after `initialize`.
     */
    val consentPreferences: ConsentPreferences by lazy { ConsentPreferences(requireApplication()) }
    /**
     * Combines the raw consent settings with the stored preferences. This enriched view is what
     * the network initializer, both waterfall loaders, the prebid action, the batch and purchase
     * builders and the consent info provider receive.
     */
    val cmpEnrichedConsentRepository: CmpEnrichedConsentRepository by lazy {
        CmpEnrichedConsentRepository(consentSettings, consentPreferences)
    }
    /**
     * Built over the same preferences and enriched repository instances, so it operates on exactly
     * the objects the other consent consumers hold.
     */
    val consentSynchronizer: ConsentSynchronizer by lazy {
        ConsentSynchronizer(consentPreferences, cmpEnrichedConsentRepository)
    }
    /**
     * A var with an in-memory default. `initializationRepository` captures the current value at
     * its first read, so replacing this store afterwards does not reach that repository.
     */
    var settingsStore: SettingsStore = InMemorySettingsStore()
    /**
     * Reading this forces `settingsApi`, which in turn forces `retrofit`, with its interceptor
     * registration and its need for `appKey` and the client.
     */
    val settingsRepository: SettingsRepository by lazy { SettingsRepository(settingsApi) }
    // Built by the initializer with the init settings; runs before every init attempt.
    lateinit var preInitSettingsLoader: SettingsInitializer
    val placementFilter: PlacementFilter by lazy { PlacementFilter() }
    /**
     * Shares `okHttpClient` and its interceptors but uses a default Gson converter. The condition
     * type adapter registered in `retrofit` does not apply here.
     */
    val settingsApi: SettingsApi by lazy {
        // Calling `retrofit.callFactory()` forces the main `retrofit` lazy, so the first use of
        // this API also registers the host-switch, status, retry and header interceptors on the
        // shared composite. The base URL is read from HostSupplier once, when this lazy runs.
        Retrofit.Builder()
            .baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .callFactory(retrofit.callFactory())
            .build()
            .create(SettingsApi::class.java)
    }
    /**
     * Read from the application once and reused by both `appVersion` and `appInfo`.
     */
    val packageName: String by lazy { requireApplication().packageName }
    val appVersion: String by lazy {
        // Flags value 0 asks the package manager for the basic package info only, which is enough
        // to get the version name.
        val versionName = try {
            requireApplication().packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            // Any failure of the lookup, such as a NameNotFoundException, gives an empty string
            // rather than an exception, and `return@lazy` stores that empty string as the cached
            // value for the process.
            return@lazy ""
        }
        // The platform's versionName is nullable, so a package without one also yields "": a null
        // name and a failed lookup look the same to callers.
        versionName ?: ""
    }
    /**
     * Built once from the fields above; its first read needs `appKey` set, or the lateinit throws.
     * `LinkedHashMap(...)` copies the adapter map at that moment and keeps its iteration order, so
     * later changes to the provider's map are not reflected here.
     */
    val appInfo: AppDetails by lazy {
        AppDetails(
            appKey = appKey,
            bundleId = packageName,
            appVersion = appVersion,
            clientVersion = clientVersion,
            adapterVersions = LinkedHashMap(adaptersProvider.getAdapters())
        )
    }
    /**
     * This and `selectedNetworkRepository` both wrap the application's `dataStore`, so their first
     * reads need `initialize` to have run.
     */
    val debugModeProvider: TestDeviceSettingsRepository by lazy { DataStoreDebugModeProvider(requireApplication().dataStore) }
    val selectedNetworkRepository: SelectedNetworkRepository by lazy {
        DataStoreSelectedNetworkRepository(requireApplication().dataStore)
    }
    /**
     * The shared dispatcher set. `errorTrackingScope`, the network status mapper and several
     * debugging suite services build their own CoroutineDispatchers instead of using this one.
     */
    val dispatchers: CoroutineDispatchers by lazy { CoroutineDispatchers() }
    /**
     * Built over `sessionManager`. The network initializer, waterfall loaders, stats info provider
     * and each ResultTracker read from this single instance.
     */
    val statsRepository: StatsRepository by lazy { StatsRepository(sessionManager) }
    val defaultTimeProvider: DefaultTimeProvider by lazy { DefaultTimeProvider() }
    val systemTimeProvider: SystemTimeProvider by lazy { SystemTimeProvider() }
    /**
     * Reads `InitRepository.trackingConfig.batch` at first access, so the batch configuration
     * present then stays fixed for the life of the batcher. Its repository posts through
     * `batchEventsApi`, which forces `retrofit`.
     */
    val batchEventsDispatcher: BatchProcessor by lazy {
        EventBatcher(
            InitRepository.trackingConfig.batch,
            BatchEventsRepository(batchEventsApi),
            BatchRequestFactory(appInfo),
            dispatchers,
            behavioralStatsReporter
        )
    }
    /**
     * The crash and ANR handlers and the init error tracker all receive this one store, each
     * through its own tracker object.
     */
    val crashReportStore: CrashRepository by lazy { CrashRepository(requireApplication(), defaultTimeProvider) }
    val errorReportFactory: ErrorReportFactory by lazy { ErrorReportFactory(defaultTimeProvider) }
    /**
     * Needs both the application and its `dataStore`, so it can only be created after
     * `initialize`.
     */
    val nativeCrashTracker: NativeCrashTracker by lazy {
        NativeCrashTracker(requireApplication(), requireApplication().dataStore, errorReportFactory)
    }
    /**
     * The app exit repository is only created on API 30 and above. On older devices this is null,
     * and callers must handle that.
     */
    val appExitTracker: ApplicationExitRepository? by lazy {
        // API level 30 is where the platform exposes the historical exit reasons of a process. For
        // example, SDK_INT 29 gives null and SDK_INT 30 builds the repository.
        if (Build.VERSION.SDK_INT >= 30) {
            AndroidAppExitRepository(requireApplication(), requireApplication().dataStore, errorReportFactory)
        } else {
            null
        }
    }
    val errorTrackingStateRepository: ErrorTrackingStateRepository by lazy { ErrorTrackingStateRepository() }
    val errorTrackingConfiguration: ErrorTrackingConfiguration by lazy {
        // Both crash and ANR handlers receive this same configuration, so a state change in the
        // shared state repository affects them together.
        ErrorTrackingConfiguration(errorTrackingStateRepository)
    }
    /**
     * Uses `deviceInfoProvider`, so its first read requires the application.
     */
    val errorMetadataProvider: ErrorMessageBuilder by lazy { ErrorMessageBuilder(deviceInfoProvider) }

    // Uses its own dispatchers instance rather than the shared one.
    val errorTrackingScope: CoroutineScope by lazy {
        // `CoroutineScope(...)` adds a plain Job when the context has none, so a failure that
        // escapes one launched child cancels the whole scope and any later launches in it.
        CoroutineScope(CoroutineDispatchers().background)
    }
    val adInstanceRepository: AdInstanceRepository by lazy {
        // Persists instance data in the application's dataStore, serialized with a default Gson
        // that has no custom type adapters.
        AdInstanceRepository(DataStoreAdInstanceSource(requireApplication().dataStore, Gson()))
    }
    val bannerConfigRepository: BannerConfigRepository by lazy { BannerConfigRepository() }
    val crashHandler: CrashHandler by lazy {
        // CrashHandler and AnrHandler each get their own CrashErrorTracker, but both trackers
        // share `errorReportFactory` and `crashReportStore`, so their reports go to one store with
        // one timestamp source.
        CrashHandler(CrashErrorTracker(errorReportFactory, crashReportStore), errorTrackingConfiguration)
    }
    val anrDetector: AnrHandler by lazy {
        AnrHandler(
            requireApplication(),
            errorTrackingConfiguration,
            CrashErrorTracker(errorReportFactory, crashReportStore)
        )
    }
    /**
     * Uses the same factory and store as the crash and ANR paths, so init failures are recorded
     * alongside them.
     */
    val initErrorTracker: InitErrorTracker by lazy { InitErrorTracker(errorReportFactory, crashReportStore) }
    val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider by lazy {
        // The network initializer inside takes the time provider returned by `getTimeProvider()`
        // at this first read, so a later toggle change does not affect it.
        CachingMediationNetworkWrapperProvider(
            ReflectionAdapterFactory(),
            MediationNetworkInitializer(
                dispatchers,
                statsRepository,
                cmpEnrichedConsentRepository,
                getTimeProvider(),
                userProperties
            ),
            mediationNetworks
        )
    }
    val mediationAdapterUpdateService: MediationAdapterUpdateService by lazy {
        // Receives the same networks and user properties instances as the caching wrapper
        // provider, and is handed to every WaterfallLoadRequest built in `createAdLoader`.
        MediationAdapterUpdateService(mediationNetworks, userProperties)
    }
    val remoteConfigRepository: RemoteConfigRepository by lazy { RemoteConfigRepository() }
    val hostSwitchRepository: HostSwitchRepository by lazy { HostSwitchRepository(requireApplication().dataStore) }
    val hostSwitchInterceptor: Interceptor by lazy {
        // The toggle is read once. When it is on, the switcher pings through `pingApi`, which is
        // built on `pingRetrofit` and the shared client, so ping calls pass through the same
        // composite interceptor object that this interceptor is later added to.
        if (XMediatorToggles.hostSwitchingEnabled) {
            HostSwitchInterceptor(
                HostSwitcher(HostSelector(hostSwitchRepository), PingService(pingApi), dispatchers)
            )
        } else {
            NoOpHostSwitchInterceptor()
        }
    }
    val retrofit: Retrofit by lazy {
        // Plain Gson with no adapters, kept separate so the condition deserializer does not
        // recurse into itself.
        val gson = Gson()
        // The registered adapter lets `ConditionDto` be deserialized by custom logic. The plain
        // `gson` is passed into `ConditionDeserializer` so that nested fields use default handling.
        val payloadGson = GsonBuilder()
            .registerTypeAdapter(ConditionDto::class.java, ConditionDeserializer(gson))
            .registerTypeAdapter(MergedPayload::class.java, MergingJsonSerializer())
            .create()
        // These four interceptors join the shared composite only on the first read of `retrofit`,
        // after the BaseInterceptor that `initialize` added. The lazy runs once, so repeated reads
        // do not add them again.
        CompositeInterceptor.add(hostSwitchInterceptor)
        CompositeInterceptor.add(StatusInterceptor())
        CompositeInterceptor.add(RetryInterceptor(0))
        // Captures `appKey` at this moment, so `initialize` must already have run. It also forces
        // `userIdProvider`, which needs the application.
        CompositeInterceptor.add(
            RequestHeadersInterceptor(appKey, userIdProvider, userProperties)
        )
        // The base URL is taken from HostSupplier once, at first read. Every API created from this
        // Retrofit decodes with the payload Gson and its custom adapters.
        Retrofit.Builder()
            .baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create(payloadGson))
            .client(okHttpClient)
            .build()
    }
    /**
     * A second Retrofit with a default Gson, so PingApi responses skip the condition and
     * merged-payload adapters while still sharing `okHttpClient`.
     */
    val pingRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }
    /**
     * Each API below is a Retrofit proxy created once and then reused; all but PingApi come from
     * the main `retrofit`.
     */
    val initializationApi: InitializationApi by lazy { retrofit.create(InitializationApi::class.java) }
    val waterfallApi: WaterfallApi by lazy { retrofit.create(WaterfallApi::class.java) }
    val batchEventsApi: BatchEventsApi by lazy { retrofit.create(BatchEventsApi::class.java) }
    val errorReportsApi: ErrorReportsApi by lazy { retrofit.create(ErrorReportsApi::class.java) }
    val pingApi: PingApi by lazy { pingRetrofit.create(PingApi::class.java) }
    val debuggingSuiteApi: DebuggingSuiteInitApi by lazy { retrofit.create(DebuggingSuiteInitApi::class.java) }
    /**
     * `userIdProvider` and `trackingDataSource` are two separate DataStoreUserIdProvider instances
     * over the same dataStore, each exposed through a different interface.
     */
    val userIdProvider: UserIdProvider by lazy { DataStoreUserIdProvider(requireApplication().dataStore) }
    val trackingDataSource: TrackingDataSource by lazy { DataStoreUserIdProvider(requireApplication().dataStore) }
    val configurationStore: PrebidPartnerRepository by lazy { MemoryPrebidPartnerRepository() }
    val initializationRepository: InitializationRepository by lazy {
        // Receives the `settingsStore` value present at first read; see the note on
        // `settingsStore`.
        InitializationRepository(initializationApi, configurationStore, settingsStore)
    }
    val circuitBreakerStateRepository: CircuitBreakerStateRepository by lazy {
        // Uses a separate `circuitBreakerDataStore`, so breaker state is kept apart from the
        // general dataStore that holds the breaker settings.
        DataStoreCircuitBreakerStateRepository(requireApplication().circuitBreakerDataStore)
    }
    val circuitBreakerSettingsProvider: CircuitBreakerSettingsProvider by lazy {
        DataStoreCircuitBreakerSettings(requireApplication().dataStore)
    }
    val circuitBreakerSettings: CircuitBreakerDto? by lazy {
        // Read once and null when nothing is stored. Later changes to the stored settings are seen
        // neither by this value nor by `circuitBreakerWaterfallRepository`.
        circuitBreakerSettingsProvider.getSettings() as CircuitBreakerDto?
    }
    val waterfallSettings: WaterfallInstanceFactory by lazy { WaterfallInstanceFactory() }
    val apiResponseCache: ResponseCache by lazy { ResponseCache(0) }
    val waterfallRepository: WaterfallRepository by lazy {
        // The same ResponseCache is passed for both cache parameters, and the circuit breaker
        // repository reuses it too, so both waterfall paths share one response cache.
        val cachedApi = CachedWaterfallApi(waterfallApi, apiResponseCache, apiResponseCache, sessionManager)
        WaterfallRepository(cachedApi, WaterfallResponseMapper)
    }

    // Only available when circuit breaker settings were stored.
    val circuitBreakerWaterfallRepository: WaterfallRepository? by lazy {
        val settings = circuitBreakerSettings
        if (settings != null) {
            // Layering: the breaker API wraps the plain `waterfallApi`, and CachedWaterfallApi
            // then wraps the breaker API.
            val circuitBreakerApi = CircuitBreakerWaterfallApi(
                waterfallApi,
                circuitBreakerStateRepository,
                dispatchers,
                settings
            )
            val cachedApi = CachedWaterfallApi(circuitBreakerApi, apiResponseCache, apiResponseCache, sessionManager)
            WaterfallRepository(cachedApi, WaterfallResponseMapper)
        } else {
            null
        }
    }
    /**
     * Returns the AdCacheRegistry object itself, so every consumer shares one registry.
     */
    val loadedAdsRegistry: AdCacheRegistry by lazy { AdCacheRegistry }
    /**
     * One in-memory discarded-instance store shared by both waterfall loaders, the instance cache
     * below and every load result notifier.
     */
    val instanceCachingRepository: DiscardedInstancesRepository by lazy { InMemoryDiscardedInstancesRepository() }
    // The instance cache of ad types without a configured limit: it holds nothing, only reports discards.
    val waterfallInstanceCache: InstanceCache by lazy { NeverConfigurationCacheService(instanceCachingRepository) }
    /**
     * Receives the waterfall source chosen at its first read. This factory and
     * `manualWaterfallLoader` take identical arguments and differ only by factory type.
     */
    val cachedWaterfallLoader: WaterfallAdProviderFactory by lazy {
        WaterfallAdProviderFactory(
            selectWaterfallSource(),
            dispatchers,
            getTimeProvider(),
            statsRepository,
            appInfo,
            deviceInfoProvider,
            userProperties,
            statsInfoProvider,
            cmpEnrichedConsentRepository,
            sessionCountersRepository,
            loadedAdsRegistry,
            instanceCachingRepository,
            behavioralStatsReporter,
            abTestService
        )
    }
    val manualWaterfallLoader: ManualAdLoaderFactory by lazy {
        // Calls `selectWaterfallSource()` again at its own first read, so the two loaders can get
        // different sources if the toggle or the stored flag changed between their first reads.
        ManualAdLoaderFactory(
            selectWaterfallSource(),
            dispatchers,
            getTimeProvider(),
            statsRepository,
            appInfo,
            deviceInfoProvider,
            userProperties,
            statsInfoProvider,
            cmpEnrichedConsentRepository,
            sessionCountersRepository,
            loadedAdsRegistry,
            instanceCachingRepository,
            behavioralStatsReporter,
            abTestService
        )
    }
    val manualAdProviderFactory: ManualAdPlacementResolverFactory by lazy {
        // Both resolver factories share one type. This one gets the manual loader and is passed
        // straight to AdProviderFactory.
        ManualAdPlacementResolverFactory(requireApplication(), manualWaterfallLoader, waterfallSettings, dispatchers)
    }
    val adCacheLoaderFactory: ManualAdPlacementResolverFactory by lazy {
        // This one gets the cached loader and feeds the ad repository filler factory, so the two
        // resolvers differ only in which loader they use.
        ManualAdPlacementResolverFactory(requireApplication(), cachedWaterfallLoader, waterfallSettings, dispatchers)
    }
    val deviceInfoProvider: DeviceProvider by lazy {
        DefaultDeviceInfoProvider(requireApplication())
    }
    val statsInfoProvider: AppStatusProvider by lazy { DefaultStatsInfoProvider(statsRepository) }
    val cachedAdLoaders: AdRepositoryFillerServiceFactory by lazy {
        // Uses the same registry as the repository provider, so filled ads land in the registry
        // that the provider reads.
        AdRepositoryFillerServiceFactory(dispatchers, loadedAdsRegistry, adCacheLoaderFactory)
    }
    val adRepositoryProvider: AdRepositoryProvider by lazy {
        AdRepositoryProvider(dispatchers, loadedAdsRegistry, cachedAdLoaders)
    }
    val adProviderFactory: AdProviderFactory by lazy {
        // Combines the repository path and the manual path; `createFullscreenAd` asks it for the
        // provider of each new ad.
        AdProviderFactory(adRepositoryProvider, manualAdProviderFactory, dispatchers)
    }
    /**
     * One Room database backs session stats, purchases and impressions through its three DAOs, so
     * its first read needs the application.
     */
    val sessionStatsDatabase: SessionStatsDatabase by lazy { SessionStatsDatabase.Companion.SessionStatsDatabaseFactory.create(requireApplication()) }
    val sessionStatsRepository: SessionStatsRepository by lazy {
        SessionStatsRoomRepository(sessionStatsDatabase.sessionStatsDao())
    }
    val statsSnapshotRepository: SegmentationSessionConfigurationRepository by lazy {
        DataStoreStatsSnapshotRepository(requireApplication().dataStore, Gson())
    }
    val behavioralStatsReporter: BehavioralStatsService by lazy {
        // The toggle is read once. When it is on, building this forces session stats tracking,
        // purchase segmentation and the snapshot repository as well.
        if (XMediatorToggles.isBehavioralStatsReportEnabled) {
            SegmentationStatsReporter(
                sessionStatsTracker,
                purchasesSegmentation,
                statsSnapshotRepository,
                dispatchers,
                defaultTimeProvider,
                sessionManager
            )
        } else {
            NoOpBehavioralStatsService()
        }
    }
    val sessionStatsTracker: SegmentationSessionReporter by lazy {
        if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
            // SupervisorJob keeps one failed child from cancelling the others. The same scope is
            // handed to both the service and its StatsUpdateScheduler.
            val scope = CoroutineScope(SupervisorJob() + dispatchers.background)
            // Gets its own BannerStateProvider; `cappingService` creates another, so the two do
            // not share that instance.
            SegmentationService(
                scope,
                BannerStateProvider(),
                StatsUpdateScheduler(scope, dispatchers),
                sessionManager,
                sessionStatsRepository,
                statsSnapshotRepository,
                dispatchers
            )
        } else {
            NoOpSegmentationService()
        }
    }
    val adEventsTracker: TrackingServices by lazy {
        // `CoroutineScope(SupervisorJob())` carries no dispatcher, so coroutines launched in it
        // without one run on Dispatchers.Default.
        TrackingServices(
            sessionStatsTracker,
            sessionCountersRepository,
            CoroutineScope(SupervisorJob()),
            impressionsRecorder
        )
    }
    /**
     * Each session info is built with a new UuidGenerator; stats, segmentation, capping, purchases
     * and waterfall caching all use this one manager.
     */
    val sessionManager: SessionManager by lazy { SessionManager(SessionInfoFactory(UuidGenerator()), dispatchers) }
    /**
     * Holds the status that `isInitialized()` compares against INITIALIZED.
     */
    val initializationStatusProvider: InitializationStatusProvider by lazy { InitializationStatusHolder() }
    val initState: InitializationManager by lazy { XMediatorInitializer() }
    val x3mNetworkRepository: X3MNetworkRepository by lazy { X3MInMemoryNetworkRepository() }
    val networkRepository: NetworkRepository by lazy { InMemoryNetworkRepository() }
    val abTestRepository: ABTestRepository by lazy { HybridABTestRepository(requireApplication().dataStore) }
    /**
     * Eager and used only through `mediationService`.
     */
    val mediationRepository = InMemoryMediationRepository()
    /**
     * Needs the debugging suite repository, so creating the detector builds that whole graph,
     * including `debuggingSuiteApi` and therefore `retrofit`.
     */
    val shakeDetector: OneShakeDetector by lazy { OneShakeDetector(requireApplication(), debuggingSuiteRepository) }
    val bannerSizeDetector: BannerSizeDetector by lazy { BannerSizeDetector(requireApplication()) }
    val packageManagerService: PackageManagerServiceDefault by lazy { PackageManagerServiceDefault() }
    val placementRepository: PlacementRepository by lazy { InMemoryPlacementRepository() }
    val debuggingSuiteRepository: DebuggingSuiteRepository by lazy {
        // Pulls in `abTestService`, `mediationService` and `debuggingSuiteApi`; the last forces
        // `retrofit`, so this repository needs `initialize` to have run.
        DebuggingSuiteRepositoryDefault(
            networkRepository,
            x3mNetworkRepository,
            abTestService,
            mediationService,
            debuggingSuiteApi,
            userProperties,
            dispatchers,
            packageManagerService,
            placementRepository
        )
    }
    val eventViewerRepository: InMemoryEventViewerRepository by lazy { InMemoryEventViewerRepository() }
    val testingToolsService: TestingToolsService by lazy {
        TestingToolsService(x3mNetworkRepository, DefaultTestingToolsRepository())
    }
    val getSelectedNetwork: GetSelectedNetwork by lazy {
        // Reads the debugging suite repository, the persisted selection and network statuses
        // together to pick a network.
        GetSelectedNetwork(debuggingSuiteRepository, selectedNetworkRepository, networkStatusService)
    }
    val adapterStatusMapperService: AdapterStatusMapperService by lazy {
        // Each debugging suite service below builds its own CoroutineDispatchers rather than using
        // `dispatchers`.
        ReflectionAdapterStatusMapperService(adaptersProvider, CoroutineDispatchers())
    }
    val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusService(x3mNetworkRepository, networkStatusMapperService, CoroutineDispatchers())
    }
    val mediationService: MediationService by lazy {
        MediationService(mediationRepository, adapterStatusMapperService, CoroutineDispatchers())
    }
    val abTestService: ABTestService by lazy { ABTestService(abTestRepository, CoroutineDispatchers()) }
    val sessionCountersRepository: SessionTracker by lazy {
        // Needs the application's dataStore and `sessionManager`. It is the session counter source
        // for waterfall loaders, tracking, purchases, batch events and user property metrics.
        SessionTracker(defaultTimeProvider, requireApplication().dataStore, sessionManager, dispatchers)
    }
    val consentInfoProvider: ConsentInfoProvider by lazy { DefaultConsentInfoProvider(cmpEnrichedConsentRepository) }
    val loggersFactory: LoggersFactory by lazy { LoggersFactory() }
    /**
     * Uses a new SessionParamsInitializer; the same registry is passed to the opportunity tracker
     * and to each fullscreen ad's tracker factory.
     */
    val adOpportunityResolver: LoadedAdObjectsRegistry by lazy { LoadedAdObjectsRegistry(SessionParamsInitializer()) }
    /**
     * Built with no arguments and independent of `cappingEngine`; this is the capping check handed
     * to every FullscreenAdController.
     */
    val showCappingChecker: SwitchingCappingEngine by lazy { SwitchingCappingEngine() }
    /**
     * The rules store and the evaluator both come from lazies below that lean on the shared rules
     * object.
     */
    val cappingEngine: CappingEngine by lazy { RuleCappingEngine(cappingRulesRepository, cappingRulesMatcher) }
    /**
     * Returns the `RollingWindowLimitProvider` object itself, so every user shares one rules store.
     */
    val cappingRulesRepository: RollingWindowLimitProvider by lazy { RollingWindowLimitProvider }
    val cappingRulesMatcher: CappingRuleEvaluator by lazy { CappingRuleEvaluator(cappingMetricsService) }
    val cappingPeriodCalculator: CappingProviders by lazy {
        // Reads time from `defaultTimeProvider`, session data from `sessionManager` and limits
        // from the shared rules store.
        CappingProviders(defaultTimeProvider, sessionManager, cappingRulesRepository)
    }
    val cappingMetricsService: MetricsRecorder by lazy {
        // The aggregator, rules and period calculator it receives all refer to the same rules
        // object.
        MetricsRecorder(cappingMetricsAggregator, cappingRulesRepository, cappingPeriodCalculator)
    }
    val cappingMetricsAggregator: MetricRouter by lazy {
        // Routes between four metric sources: session, impressions, purchases and user properties.
        MetricRouter(sessionMetric, impressionsMetric, purchasesMetric, userPropertiesMetric)
    }
    val impressionsMetric: ImpressionMetrics by lazy { ImpressionMetrics(impressionsRecorder) }
    val sessionMetric: SessionMetrics by lazy { SessionMetrics(sessionStatsTracker) }
    val purchasesMetric: PurchaseMetrics by lazy { PurchaseMetrics(purchasesSegmentation) }
    val userPropertiesMetric: PropertiesMetrics by lazy {
        PropertiesMetrics(userProperties, sessionCountersRepository)
    }
    val batchEventFactory: BatchEventFactory by lazy {
        // One factory shared by the ad-opportunity tracker and every load result notifier; its
        // session scope factory reads the loaded-ads registry.
        BatchEventFactory(
            UuidGenerator(),
            userProperties,
            cmpEnrichedConsentRepository,
            SessionScopeFactory(loadedAdsRegistry),
            sessionCountersRepository,
            deviceInfoProvider,
            appInfo
        )
    }
    val networkStatusMapperService: NetworkStatusMapperService by lazy {
        // One dispatcher set is shared by the reflection mapper, the single extra status provider
        // and the caching wrapper that combines them.
        val serviceDispatchers = CoroutineDispatchers()
        val reflectionService = ReflectionNetworkStatusMapperService(adaptersProvider, serviceDispatchers)
        val providers = listOf(MetaViaAdMobNetworkStatusProvider(serviceDispatchers))
        CacheNetworkStatusMapperService(reflectionService, providers, serviceDispatchers)
    }
    val purchasesRoomRepository: PurchasesRepository by lazy {
        // Uses the purchase DAO of the shared session stats database.
        PurchasesRepository(sessionStatsDatabase.purchaseDao())
    }
    val purchasesSegmentation: PurchaseTrackingApi by lazy {
        // `hasAppKey()` is checked only at first read, so touching this before `initialize` fixes
        // it to the no-op tracker for the rest of the process.
        if (XMediatorToggles.isPurchasesSegmentationEnabled && hasAppKey()) {
            PurchaseTracker(
                purchasesRoomRepository,
                purchasesReporter,
                sessionManager,
                UuidGenerator(),
                DefaultTimeProvider()
            )
        } else {
            NoOpPurchaseTracker()
        }
    }
    val purchasesApiRepository: PurchaseApiRepository by lazy {
        // Created from the main `retrofit`, so purchase calls use the payload Gson and the shared
        // interceptors.
        val purchasesApi = retrofit.create(PurchaseNotifierApi::class.java)
        PurchaseApiRepository(purchasesApi)
    }
    val purchasesReporter: PurchaseNotifier by lazy {
        val purchaseEventFactory = PurchaseRequestBuilder(
            appInfo,
            deviceInfoProvider,
            userProperties,
            sessionCountersRepository,
            cmpEnrichedConsentRepository
        )
        // The notifier reads stored purchases from the same Room repository that PurchaseTracker
        // writes to.
        PurchaseNotifier(purchasesRoomRepository, purchasesApiRepository, purchaseEventFactory)
    }
    val adOpportunityTracker: AdOpportunityTracker by lazy {
        // Same first-read rule as purchases. The capping engine is picked here by toggle: with
        // capping off, the DisabledCappingEngine object is used.
        if (XMediatorToggles.isAdOpportunityEventTrackerEnabled && hasAppKey()) {
            DefaultAdOpportunityTracker(
                batchEventFactory,
                batchEventsDispatcher,
                if (XMediatorToggles.isCappingEnabled) cappingEngine else DisabledCappingEngine,
                loadedAdsRegistry,
                adOpportunityResolver
            )
        } else {
            NoOpAdOpportunityTracker()
        }
    }
    val impressionsRoomRepository: RoomImpressionRepository by lazy {
        RoomImpressionRepository(sessionStatsDatabase.impressionDao())
    }
    val impressionsRecorder: ImpressionTracker by lazy {
        // The toggle is read once; with it off, the no-op storage is also what capping and
        // impression metrics receive.
        if (XMediatorToggles.isImpressionDatabaseEventsEnabled) {
            RoomImpressionStorage(impressionsRoomRepository, DefaultTimeProvider(), sessionManager)
        } else {
            NoOpImpressionStorage()
        }
    }
    val cappingInitializer: CappingInitializer by lazy {
        if (XMediatorToggles.isCappingEnabled) {
            // Fully qualified because the imported CappingInitializer is the declared type of this
            // property and has the same simple name.
            com.drabenex.xmediator.core.domain.capping.infrastructure.initializer.CappingInitializer(
                cappingService, cappingRulesRepository, impressionsRecorder
            )
        } else {
            DisabledCappingInitializer()
        }
    }
    val cappingService: SnapshotUpdater by lazy {
        // Creates two separate supervisor scopes on the background dispatcher, one for the updater
        // and one for its scheduler, unlike the session stats service, which shares a single
        // scope.
        SnapshotUpdater(
            cappingMetricsService,
            CoroutineScope(dispatchers.background + SupervisorJob()),
            BannerStateProvider(),
            StatsUpdateScheduler(CoroutineScope(dispatchers.background + SupervisorJob()), dispatchers),
            dispatchers
        )
    }
    /**
     * Built with no arguments and not used by anything else in this object.
     */
    val adQualityService: AdQualityServiceInitializer by lazy { AdQualityServiceInitializer() }

    // Circuit breaker repository is used only when the toggle and the stored settings both enable it.
    private fun selectWaterfallSource(): WaterfallAdLifecycle =
        if (XMediatorToggles.isCircuitBreakerEnabled && circuitBreakerSettingsProvider.isEnabled()) {
            // The `!!` throws if the stored flag reports enabled while `circuitBreakerSettings`
            // was read as null, so the flag and the stored settings must be present together.
            circuitBreakerWaterfallRepository!!
        } else {
            waterfallRepository
        }

    /**
     * Builds a new `WaterfallLoadRequest` and `WaterfallContext` on every call, while sharing the
     * container singletons. `adFormat` is used both for the ad type and for the repository check.
     */
    fun createAdLoader(
        timeProvider: TimeProvider,
        uuid: String,
        adFormat: AdTypeKey,
        size: Banner.Size?,
        cacheWriter: AdResultListener,
        resultBuilder: WaterfallResultBuilder
    ): WaterfallContext {
        // Built per call with the container's application and shared services; `toAdType()` maps
        // the format key to the request ad type.
        val loadWaterfall = WaterfallLoadRequest(
            uuid,
            requireApplication(),
            adFormat.toAdType(),
            size,
            dispatchers,
            cachingMediationNetworkWrapperProvider,
            adInstanceRepository,
            mediationAdapterUpdateService
        )
        // A new checker per call, with its own SessionParamsInitializer, judges whether the format
        // may use the ad repository.
        val cachingEligibility = PlacementRepositoryChecker(adFormat, SessionParamsInitializer())
        return WaterfallContext(
            loadWaterfall,
            adCacheProvider,
            timeProvider,
            cachingEligibility,
            uuid,
            adFormat,
            cacheWriter,
            resultBuilder
        )
    }

    fun createFullscreenAd(
        type: AdType,
        fullscreenType: AdTypeKey.FullscreenType,
        placementId: String
    ): FullscreenAdController {
        // A random UUID per ad; its short form is passed to the logger, the load tracker and the
        // loaded-object tracker factory, so all three carry the same id.
        val uuid = UUID.randomUUID()
        val shortId = uuid.short()
        val logger = AdTypeLogger(type, shortId, placementId)
        // The same load tracker is given to both the lifecycle tracker factory and the controller,
        // so both report through one notifier.
        val loadTracker = createAdEventTracker(placementId, type, shortId)
        // Wraps the fullscreen type in a FullscreenKey so the factory can choose the provider for
        // this format and placement.
        val adProvider = adProviderFactory.create(AdTypeKey.FullscreenKey(fullscreenType), placementId)
        val adEventNotifier = AdLifecycleTrackerFactory(
            loadTracker,
            getTimeProvider(),
            adEventsTracker,
            LoadedAdObjectTrackerFactory(shortId, placementId, type, adOpportunityResolver)
        )
        return FullscreenAdController(
            shortId,
            placementId,
            type,
            dispatchers,
            logger,
            adEventNotifier,
            loadTracker,
            LoadPerceivedStopWatch(),
            adProvider,
            bannerConfigRepository,
            showCappingChecker
        )
    }

    /**
     * Returns a new tracker on each call. `requestId` may be null. The viewer event saver reads
     * `debuggingSuiteRepository`, which forces the debugging suite dependencies.
     */
    fun createAdEventTracker(placementId: String, adType: AdType, requestId: String?): LoadResultNotifier {
        // A new ResultTracker per call, reading from the shared stats repository.
        val loadEventFactory = ResultTracker(adType, statsRepository)
        // Read on every call, so each tracker gets the tracking configuration current at its
        // creation.
        val trackingConfiguration = InitRepository.getTracking(adType)
        val eventPayloadFactory = EventPayloadFactory(placementId, adType, InitRepository)
        // Building this forces `debugModeProvider` and the debugging suite graph, so the first
        // tracker pays for them.
        val saveViewerEvent = SaveViewerEvent(
            defaultTimeProvider,
            eventViewerRepository,
            debugModeProvider,
            debuggingSuiteRepository
        )
        return LoadResultNotifier(
            loadEventFactory,
            trackingConfiguration,
            batchEventsDispatcher,
            batchEventFactory,
            eventPayloadFactory,
            saveViewerEvent,
            requestId,
            instanceCachingRepository,
            UuidGenerator(),
            dispatchers
        )
    }

    fun createPrebidAction(
        placementId: String,
        adapter: PrebidAdapter,
        config: PrebidConfig,
        application: Application,
        requestId: String
    ): RequestPrebids {
        // Uses the application argument rather than the container's field, together with the
        // lateinit `activityProvider`.
        return RequestPrebids(
            placementId,
            adapter,
            config,
            cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository,
            getTimeProvider(),
            application,
            requestId,
            activityProvider
        )
    }

    fun initialize(application: Application, appKey: String, initSettings: InitSettings) {
        // Overwrites earlier values; lazies already evaluated keep whatever they captured before.
        this.application = application
        this.appKey = appKey
        clientVersion = initSettings.clientVersion
        // Added before the client is built. Each call adds it to the shared composite again and
        // builds a new client, while Retrofit instances already created keep the earlier client.
        CompositeInterceptor.add(BaseInterceptor)
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(CompositeInterceptor)
            .cookieJar(JavaNetCookieJar(cookieManager))
            .build()
    }

    fun requireApplication(): Application {
        // Throws IllegalStateException when `initialize` has not stored an application, so every
        // lazy that calls this fails the same way.
        return application
            ?: throw IllegalStateException("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")
    }

    // The latency fix switches to the system time provider.
    fun getTimeProvider(): TimeProvider {
        // Checked on every call rather than cached; for example, with the toggle on this returns
        // `defaultTimeProvider`, with it off `systemTimeProvider`. Lazies already built keep the
        // provider they got.
        if (XMediatorToggles.isLatencyFixDisabled) {
            return defaultTimeProvider
        }
        return systemTimeProvider
    }

    /**
     * Uses the lateinit property reference, so it is true only once `initialize` has assigned
     * `appKey`.
     */
    fun hasAppKey(): Boolean = this::appKey.isInitialized

    fun isInitialized(): Boolean {
        // Compares the holder's current status on each call and logs the result at debug level.
        val initialized = initializationStatusProvider.getStatus() == InitializationStatus.INITIALIZED
        XMediatorLogger.debug(Category.initialization) { "isInitialized: $initialized" }
        return initialized
    }
}
