/*
 * Drives SDK startup on one background coroutine per call. It first installs error tracking and
 * lifecycle logging and hands the shared DataStore to the consent and debugging stores. It then
 * sends an init request built from collected device and app data. A failed request ends the run
 * after the init callback receives the error. On success, the returned configuration is spread
 * into the process-wide InitRepository and the feature services before the init callback fires on
 * main. Only after that are every partner network initialized in parallel, and the mediation
 * callback fires once with all their results.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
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
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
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
import com.drabenex.xmediator.core.infrastructure.api.cache.ResponseCache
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
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every collaborator is injected; the class keeps no mutable state of its own, and writes shared
 * state only through InitRepository, DependencyContainer and the injected stores.
 */
internal class SdkInitializer(
    private val sessionManager: SessionIdProvider,
    coroutineDispatchers: CoroutineDispatchers,
    private val initializationRequestFactory: InitDataCollector,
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
    private val waterfallCache: ResponseCache,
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
    // One scope on the background dispatcher serves every startInit call, and nothing here cancels
    // it, so each call starts an independent run.
    private val coroutineScope = CoroutineScope(coroutineDispatchers.background)

    // Runs the whole initialization: init request, settings, then every network; results reach the callbacks on main.
    fun startInit(
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        coroutineScope.launch {
            // Runs first so the crash and ANR handlers are in place while the remaining steps
            // execute.
            startErrorTracking()
            // ProcessLifecycleOwner's lifecycle only accepts observers on the main thread, hence
            // the switch.
            withContext(Dispatchers.Main) { ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleLogger) }
            // The DataStore is handed to consent, the debugging suite and developer settings
            // before any later step reads from them.
            consentRepository.initialize(dataStore)
            debuggingSuiteRepository.setDataStore(dataStore)
            DeveloperSettingsHelper.setDataStore(dataStore)
            debuggingSuiteRepository.setAppDetails(appDetails)
            globalStatService.initialize()
            // A retried init reuses the tracker, which must be told of each new session only once.
            if (globalStatService !in sessionManager.sessionChangeObservers) sessionManager.observe(globalStatService)
            mediationNetworkMappingService.restoreMappings()
            // The request data is stored in the debugging suite before sending, so it is visible
            // there even when the request fails.
            val initData = initializationRequestFactory.buildInitData()
            debuggingSuiteRepository.setInitializationRequest(initData)
            val response = sendInitRequest(initData)
            // On failure the error is recorded and delivered; returning skips configuration,
            // network initialization and the mediation callback.
            if (response is Either.Error) {
                debuggingSuiteRepository.setInitializationResult(response)
                withContext(Dispatchers.Main) { initCallback(response.error) }
                return@launch
            }
            val params = (response as Either.Success).value
            // Every configuration step up to the circuit breaker completes before the success
            // callback, so code run from that callback already sees the new timeouts, retry
            // policies and mappings.
            applyInitSettings(initSettings, params)
            viewabilityConfigurationService.saveBannerConfigs(params.viewability)
            resetMediationNameCache(params.mappings)
            // Optional sections that are null leave the matching service untouched; segmentation
            // is started whether or not a new configuration arrived.
            params.segmentationSessionConfiguration?.let { segmentationSessionService.saveConfiguration(it) }
            segmentationSessionService.start()
            params.capping?.let { cappingServiceInitializer.initialize(it) }
            params.adQuality?.let { adQualityServiceInitializer.initialize(application, it) }
            DependencyContainer.circuitBreakerSettingsProvider.save(params.circuitBreaker)
            withContext(Dispatchers.Main) { initCallback(InitResult.Success(params.sessionId)) }
            // The debugger suite and the Xifa log run after the app has been told init succeeded.
            startDebuggerSuite(params)
            logXifaSuccess()
            adProviderStarter()
            purchaseEventRetrier.notifyUnconverted()
            // All networks share this start time, so each logged duration counts from the same
            // moment, waiting time included.
            val startTime = timeProvider.now()
            // Each partner initializes in its own child coroutine, and awaitAll keeps the
            // partners' order. For example, three partners give three results in that order, while
            // an empty list still reaches the callback as an empty MediationResult.
            val networks = params.partners.map { async { initNetwork(it, startTime) } }.awaitAll()
            withContext(Dispatchers.Main) { mediationCallback(MediationResult(networks)) }
        }
    }

    // Turns any repository failure into the single InitResult.Error.RequestFailed, so callers
    // never see the underlying HTTP error, only its logged message.
    suspend fun sendInitRequest(initRequest: InitData): Either<InitResult.Error, InitConfiguration> = run {
        XMediatorLogger.debug(Category.initialization) { "Init request: $initRequest" }
        when (val response = initializationRepository.fetchInitialization(initRequest)) {
            is Either.Error -> {
                val httpError = response.error
                XMediatorLogger.warning(Category.initialization) { "Init failed with error: $httpError" }
                // Written straight to Logcat as well as through XMediatorLogger.
                Log.e("[WeldeDor]", "X3M SDK initialization failure. Message: ${httpError.message}")
                // The failure message is kept through the injected tracker, invoked as a function.
                saveInitError(httpError.message)
                // This is the imported Either builder, which shadows Kotlin's throwing error(); it
                // wraps the value instead of throwing.
                error(InitResult.Error.RequestFailed)
            }
            is Either.Success -> success(response.value)
        }
    }

    // Writes process-wide InitRepository fields, so a later successful init overwrites whatever an
    // earlier one stored.
    suspend fun applyInitSettings(initSettings: InitSettings, params: InitConfiguration) {
        InitRepository.initSettings = initSettings

        // A missing value keeps the current session timeout; a 30-second Duration would be stored
        // as 30000 ms.
        params.maxSessionBackgroundTime?.let { sessionTimeout ->
            sessionManager.setSessionTimeout(sessionTimeout.inWholeMilliseconds)
        }
        InitRepository.defaultSdkKey = appDetails.appKey
        // The init, auction and sleep timings are grouped in one InitParams object.
        InitRepository.timeoutConfig = InitParams(params.initTimeout, params.auctionTimeout, params.sleepDuration)
        InitRepository.cacheTtl = StatsParams(params.stats.historyHours, params.stats.maxHistoryHours)
        InitRepository.adapters = params.partners

        // One policy fills both the default and the fallback slot; when absent, both keep their
        // earlier values.
        params.retryLoadConfiguration?.let {
            InitRepository.defaultRetryPolicy = it
            InitRepository.fallbackRetryPolicy = it
        }

        InitRepository.pendingTracks = params.abTests
        statsRepository.refreshStats()
        remoteConfigRepository.applyRemoteConfig(params.remoteConfig)
        params.consentString?.let { consentRepository.saveConsentString(it) }
        testDeviceSettingsRepository.saveTestDevice(params.isTestDevice)
        // The waterfall cache is only cleared when the toggle is on; otherwise cached responses
        // survive a new init.
        if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
            waterfallCache.clear()
        }
        params.adRepositoryConfig?.let {
            InitRepository.adRepositoryData = it
        }
        // The events configuration is stored only when it is present and batch notifications are
        // enabled.
        params.eventsConfig?.let {
            if (XMediatorToggles.batchNotificationsEnabled) {
                InitRepository.trackingConfig = it
            }
        }
    }

    // Resolves the adapter wrapper by class name; if that fails, the provider's error becomes the
    // result and no adapter is called.
    suspend fun initNetwork(
        adapterConfig: AdapterConfig,
        startTime: Long,
    ): NetworkInitResult {
        val initResult =
            when (val provided = mediationNetworkWrapperProvider.provide(adapterConfig.classname)) {
                is Either.Error -> error(provided.error)
                is Either.Success ->
                    provided.value.init(
                        InitializationRequest(
                            adapterConfig.classname,
                            adapterConfig.name,
                            adapterConfig.parameters,
                        ),
                        application,
                        activityWeakReference,
                    )
            }
        // The name comes from the config, not the wrapper, so failed lookups still report which
        // network failed.
        val networkInitResult = NetworkInitResult.create(adapterConfig.name, initResult)
        // Adapter update bookkeeping only runs for networks that initialized successfully.
        if (networkInitResult is NetworkInitResult.Success) {
            mediationAdapterUpdateService.updateAdapter(adapterConfig.name)
        }
        // With startTime 1000 and now 1250, this logs 250 ms, which includes time spent waiting on
        // the dispatcher alongside other networks.
        XMediatorLogger.debug(Category.initialization) {
            "Pre-initializing network: ${networkInitResult.name} -> ${timeProvider.now() - startTime} ms"
        }
        return networkInitResult
    }

    // Does nothing unless the debugger suite toggle is on; otherwise it records the successful
    // init and may start shake detection.
    suspend fun startDebuggerSuite(params: InitConfiguration) {
        if (!XMediatorToggles.isDebuggerSuiteEnabled) {
            return
        }

        debuggingSuiteRepository.setInitializationResult(success(params))
        logSelectedNetwork()

        // Shake detection needs both the per-device setting and the global toggle.
        val isShakeDetectionEnabled =
            testDeviceSettingsRepository.isShakeDetectionEnabled() &&
                XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled
        if (isShakeDetectionEnabled) {
            // The detector receives the weak reference, so it does not keep the Activity alive.
            gestureDetector.start(activityWeakReference)
        }
    }

    // With the reset toggle on, all stored mappings are removed first, so entries missing from the
    // new response disappear.
    suspend fun resetMediationNameCache(mediationNameMappings: Map<String, InstanceInitializationInfo>) {
        if (XMediatorToggles.resetMediationNameMappingsCache) {
            mediationNetworkMappingService.cleanAll()
        }
        mediationNetworkMappingService.updateMappings(mediationNameMappings)
    }

    suspend fun logXifaSuccess() {
        Log.i("[WeldeDor]", "X3M SDK initialization success.")
        // Reads the pending tracking identifier from the tracking data source for the log line.
        Log.i("[WeldeDor]", "Xifa: ${xIfaProvider.readPending()}")
    }

    suspend fun logSelectedNetwork() {
        // Network chosen for in-app testing through the debugging suite, if any
        val selectedNetwork = DependencyContainer.getSelectedNetwork.execute()
        if (selectedNetwork != null) {
            XMediatorLogger.info(Category.debuggingSuite) { "In-App testing enabled with network: $selectedNetwork" }
        }
    }

    // With the toggle off, no handler starts and no stored errors are sent.
    fun startErrorTracking() {
        if (!XMediatorToggles.trackingErrorEnabled) return

        // The crash handler is installed only once
        if (!crashHandler.started.getAndSet(true)) {
            crashHandler.start()
        }
        // Unlike the crash handler, the ANR handler is started and errors are sent on every call,
        // including repeated inits.
        anrHandler.start()
        sendErrors()
    }
}
