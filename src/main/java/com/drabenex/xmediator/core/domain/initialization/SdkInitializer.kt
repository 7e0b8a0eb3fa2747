package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.AdProviderStarter
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceInitializer
import com.drabenex.xmediator.core.domain.capping.domain.initializer.CappingInitializer
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequestParams
import com.drabenex.xmediator.core.domain.initialization.entities.NetworkInitParams
import com.drabenex.xmediator.core.domain.initialization.entities.StatsSettings
import com.drabenex.xmediator.core.domain.initialization.entities.TimeoutConfig
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsStore
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterUpdateService
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseEventReporter
import com.drabenex.xmediator.core.domain.segmentation.session.SegmentationSessionReporter
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStatsService
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.TrackingDataSource
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.ErrorTrackingReporter
import com.drabenex.xmediator.core.infrastructure.errortracking.init.domain.InitErrorTracker
import com.drabenex.xmediator.core.infrastructure.repositories.BannerConfigRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepository
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

internal class SdkInitializer(
    private val sessionManager: SessionIdProvider,
    coroutineDispatchers: CoroutineDispatchers,
    private val initializationRequestFactory: InitRequestFactory,
    private val mediationNetworkWrapperProvider: MediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val crashHandler: CrashHandler,
    private val anrHandler: AnrHandler,
    private val sendErrors: ErrorTrackingReporter,
    private val appLifecycleLogger: AppLifecycleLogger,
    private val consentRepository: ConsentRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val waterfallCache: WaterfallCache,
    private val xIfaProvider: TrackingDataSource,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val appDetails: AppDetails,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val gestureDetector: GestureDetector,
    private val dataStore: DataStore<Preferences>,
    private val globalStatService: SessionTracker,
    private val mediationNetworkMappingService: MediationNetworkMappingService,
    private val saveInitError: InitErrorTracker,
    private val adProviderStarter: AdProviderStarter,
    private val segmentationSessionService: SegmentationSessionReporter,
    private val behavioralStatsService: BehavioralStatsService,
    private val settingsService: SettingsStore,
    private val mediationAdapterUpdateService: MediationAdapterUpdateService,
    private val purchaseEventRetrier: PurchaseEventReporter,
    private val viewabilityConfigurationService: BannerConfigRepository,
    private val cappingServiceInitializer: CappingInitializer,
    private val adQualityServiceInitializer: AdQualityServiceInitializer,
) {
    // Work launched on this scope runs on the background dispatcher.
    private val coroutineScope = CoroutineScope(coroutineDispatchers.background)

    suspend fun sendInitRequest(initRequest: InitRequest) = run {
        XMediatorLogger.debug(Category.initialization) { "Init request: $initRequest" }
        // A failed request is logged both through the SDK logger and through Logcat, so the
        // failure shows even when SDK logging is filtered, and it is recorded with the init error
        // tracker before RequestFailed is returned.
        when (val response = initializationRepository.fetchInitialization(initRequest)) {
            is Either.Error -> {
                val httpError = response.error
                XMediatorLogger.warning(Category.initialization) { "Init failed with error: $httpError" }
                Log.e("[WeldeDor]", "X3M SDK initialization failure. Message: ${httpError.message}")
                saveInitError(httpError.message)
                error(InitResult.Error.RequestFailed)
            }
            is Either.Success -> success(response.value)
        }
    }

    // Settings are written into the shared InitRepository, so every later reader sees the latest
    // applied response; fields that are null in the params are skipped and keep their earlier
    // values.
    suspend fun applyInitSettings(initSettings: InitSettings, params: InitRequestParams) {
        InitRepository.initSettings = initSettings

        // A missing session timeout leaves the session manager's current timeout unchanged.
        params.sessionTimeout?.let { sessionTimeout ->
            sessionManager.setSessionTimeout(sessionTimeout)
        }
        InitRepository.defaultSdkKey = params.appKey
        InitRepository.timeoutConfig = TimeoutConfig(params.requestTimeout, params.loadTimeout, params.waterfallTimeout)
        InitRepository.cacheTtl = StatsSettings(params.stats.limit, params.stats.interval)
        InitRepository.adapters = params.adapters

        // One retry policy from the response seeds both the default and the fallback; when none
        // arrives, both keep their previous values.
        params.retryPolicy?.let {
            InitRepository.defaultRetryPolicy = it
            InitRepository.fallbackRetryPolicy = it
        }

        InitRepository.pendingTracks = params.pendingTracks
        // Stats are refreshed after the cache TTL settings above are stored, so the refresh runs
        // with the limit and interval from this response.
        statsRepository.refreshStats()
        remoteConfigRepository.applyRemoteConfig(params.remoteConfig)
        params.consentString?.let { consentRepository.saveConsentString(it) }
        // The waterfall cache is cleared only behind its toggle; when the toggle is off, cached
        // waterfalls carry over into the new settings.
        if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
            waterfallCache.clear()
        }
        params.cacheConfig?.let {
            InitRepository.adCache = it
        }
        // A tracking config is stored only when batch notifications are enabled; otherwise the
        // previous config stays in place.
        params.trackingConfig?.let {
            if (XMediatorToggles.batchNotificationsEnabled) {
                InitRepository.trackingConfig = it
            }
        }
    }

    suspend fun initNetwork(
        adapterConfig: AdapterConfig,
        startTime: Long,
    ): NetworkInitResult {
        // When no wrapper can be provided for the network, its error becomes the init result, so
        // the network still yields a NetworkInitResult instead of throwing.
        val initResult =
            when (val provided = mediationNetworkWrapperProvider.provide(adapterConfig.network)) {
                is Either.Error -> error(provided.error)
                is Either.Success ->
                    provided.value.init(
                        NetworkInitParams(
                            adapterConfig.network,
                            adapterConfig.name,
                            adapterConfig.configuration,
                        ),
                        application,
                        activityWeakReference,
                    )
            }
        // The network name comes from the adapter config rather than from the wrapper, so a
        // network whose wrapper could not be provided still reports under its configured name.
        val networkInitResult = NetworkInitResult.create(adapterConfig.name, initResult)
        // The adapter update is recorded only for networks that initialized successfully, so a
        // failed init never marks its adapter as updated.
        if (networkInitResult is NetworkInitResult.Success) {
            mediationAdapterUpdateService.updateAdapter(adapterConfig.network)
        }
        XMediatorLogger.debug(Category.initialization) {
            "Pre-initializing network: ${networkInitResult.name} -> ${timeProvider.now() - startTime} ms"
        }
        return networkInitResult
    }

    suspend fun startDebuggerSuite(params: InitRequestParams) {
        if (!XMediatorToggles.isDebuggerSuiteEnabled) {
            return
        }

        // The debugging suite gets the init params only after the toggle check, so with the suite
        // disabled nothing is recorded and no gesture detection starts.
        debuggingSuiteRepository.setInitializationResult(success(params))
        logSelectedNetwork()

        // Shake detection needs both the test-device setting and the global toggle.
        val isShakeDetectionEnabled =
            testDeviceSettingsRepository.isShakeDetectionEnabled() &&
                XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled
        if (isShakeDetectionEnabled) {
            gestureDetector.start(activityWeakReference)
        }
    }

    suspend fun resetMediationNameCache(mediationNameMappings: Map<String, String?>) {
        // With the reset toggle on, old mappings are dropped before the new ones are written, so
        // names missing from this response do not linger.
        if (XMediatorToggles.resetMediationNameMappingsCache) {
            mediationNetworkMappingService.cleanAll()
        }
        mediationNetworkMappingService.updateMappings(mediationNameMappings)
    }

    suspend fun logXifaSuccess() {
        Log.i("[WeldeDor]", "X3M SDK initialization success.")
        Log.i("[WeldeDor]", "Xifa: ${xIfaProvider.readPending()}")
    }

    suspend fun logSelectedNetwork() {
        // Network chosen for in-app testing through the debugging suite, if any
        val selectedNetwork = DependencyContainer.getSelectedNetwork.execute()
        if (selectedNetwork != null) {
            XMediatorLogger.info(Category.debuggingSuite) { "In-App testing enabled with network: $selectedNetwork" }
        }
    }

    fun startErrorTracking() {
        // With the toggle off, neither handler is installed and no stored errors are sent.
        if (!XMediatorToggles.trackingErrorEnabled) return

        // The crash handler is installed only once
        if (!crashHandler.started.getAndSet(true)) {
            crashHandler.start()
        }
        anrHandler.start()
        sendErrors()
    }
}
