/*
 * Coordinates SDK startup behind the InitializationManager interface. initialize checks the app
 * key and filters repeated calls. On the first request it wires shared objects in
 * DependencyContainer, then hands off to InitSequence on an IO coroutine. startInit builds an
 * SdkInitializer from container dependencies and stores its init and mediation results in
 * InitState before passing them to the caller, so later calls can replay them. An error result
 * clears the key and start flag, which sends the next initialize call down the shorter retry path
 * instead of the full setup.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.DeviceProperty
import com.drabenex.android.xmediator.device_properties.domain.DevicePropertyKey
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.di.dataStore
import com.drabenex.xmediator.core.domain.adprovider.AdProviderStarter
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryInitializer
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationStatus
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsInitializer
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRequestFactory
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.ErrorTrackingReporter
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SessionManagerHolder
import com.drabenex.xmediator.core.utils.AdvertisingIdReader
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityProvider
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class XMediatorInitializer : InitializationManager {
    /**
     * Private, so only this class changes it; it is read and written from the calling thread and
     * from IO coroutines.
     */
    private val state = InitState()

    /**
     * The branches are checked in order, so a stored Success wins over any initFailed value.
     * Example: after the first request, before any result, the status is INITIALIZING. After
     * RequestFailed, initFailed becomes false and the status is FAILED, because only null counts
     * as "no failure".
     */
    override fun getConfig(): InitializationStatus = when {
        !state.initRequested.get() -> InitializationStatus.NOT_ATTEMPTED
        state.initResult == null && state.initFailed == null -> InitializationStatus.INITIALIZING
        state.initResult != null -> InitializationStatus.INITIALIZED
        else -> InitializationStatus.FAILED
    }

    override fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.debug(Category.initialization) { "Called PreInitSettingsInitializer #initialize" }

        //activity tracking
        TopActivitiesLifecycleCallbacks.registerWith(activity = activity)
        // This runs on every call, before the key check, so even a call later rejected with ReInit
        // replaces the activity provider and registers the callbacks again.
        DependencyContainer.activityProvider = ToggleableActivityProvider(
            defaultActivityProvider = DefaultActivityProvider(activity),
            topActivityProvider = TopActivityProvider()
        )

        val initResultCallback: (InitResult) -> Unit = { initCallback.invoke(it) }

        //sdk duplicate prevention check
        if (state.appKey != null && appKey != state.appKey) {
            // Example: with "a" stored, a call with "b" ends here with ReInit and leaves state
            // untouched. After an error result appKey is null again, so "b" would then pass.
            XMediatorLogger.warning(Category.initialization) { "Mediation reinitialization failure, with key $appKey" }
            initResultCallback.invoke(InitResult.Error.ReInit)
            return
        }

        // The key is stored before the start check, so a repeated call with the same key rewrites
        // an equal value.
        state.appKey = appKey
        // getAndSet is atomic, so among concurrent callers only one sees false and goes on to
        // start.
        if (state.initStarted.getAndSet(true)) {
            // already started: reuse the stored result if there is one
            state.initResult?.let {
                XMediatorLogger.debug(Category.initialization) { "Mediation Init was called again, with same key" }
                initResultCallback.invoke(it)
                // Mediation is replayed on the main thread after the init result has already gone
                // out on the caller's thread. mediationResult is read when the coroutine runs, and
                // nothing is sent if it is still null.
                CoroutineScope(Dispatchers.Main).launch {
                    state.mediationResult?.let { mediationResult ->
                        mediationCallback.invoke(mediationResult)
                    }
                }
            } ?: XMediatorLogger.warning(Category.initialization) { "Initialization was called again while a previous one was still in progress" }
            return
        }
        // initRequested is set on the first pass and never cleared. Reaching here with it already
        // true means an error result had reset initStarted.
        if (state.initRequested.getAndSet(true)) {
            // a previous attempt ended without success, so initialization is retried
            waitForInitAndRetry(activity, initSettings, appKey, initResultCallback, mediationCallback)
            return
        }

        val application = activity.application
        // Both holders get the same session manager instance.
        SessionManagerHolder.sessionManager = DependencyContainer.sessionManager
        InitRepository.currentInit = DependencyContainer.sessionManager
        if (XMediatorToggles.devicePropertiesEnabled) {
            DependencyContainer.statsRepository.initialize(application)
        }
        if (XMediatorToggles.adapterVersionsEnabled) {
            DependencyContainer.adaptersProvider.load(application.applicationContext)
        }
        // A null userProperties leaves any properties set earlier unchanged.
        initSettings.userProperties?.let {
            DependencyContainer.userProperties.set(it)
        }
        val test = initSettings.test
        val verbose = initSettings.verbose
        // The loader is built only on this first pass, with this call's test and verbose flags.
        // Retries reuse it as built.
        DependencyContainer.preInitSettingsLoader = SettingsInitializer(
            SettingsRequestFactory(
                test,
                verbose,
                DependencyContainer.appInfo,
                DependencyContainer.deviceInfoProvider,
                DependencyContainer.userProperties
            ),
            DependencyContainer.settingsRepository,
            DependencyContainer.settingsStore,
            DependencyContainer.placementFilter
        )
        // initialize returns before startup finishes. Outcomes reach the caller only through the
        // two callbacks.
        CoroutineScope(Dispatchers.IO).launch {
            InitSequence(this@XMediatorInitializer, activity, initSettings, initResultCallback, mediationCallback, appKey).run()
        }
    }

    /**
     * Skips the one-time setup in initialize (session manager, stats, adapters, user properties,
     * loader construction). It runs only the existing settings loader and then startInit. The new
     * initSettings therefore reach SdkInitializer but not the loader.
     */
    private fun waitForInitAndRetry(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.info(Category.initialization) {
            "Retrying Init XMediator 1.140.1 | AppKey: " + appKey + " | AppVersion: " +
                DependencyContainer.appVersion + " | Client version: " + initSettings.clientVersion
        }
        CoroutineScope(Dispatchers.IO).launch {
            // Both calls run in order in the same coroutine, so settings loading completes before
            // startInit begins.
            DependencyContainer.preInitSettingsLoader.initialize()
            startInit(activity, initSettings, initCallback, mediationCallback)
        }
    }

    internal fun startInit(
        activity: Activity,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        // Checked on every attempt. Recording AppDisabled clears appKey and initStarted, so a
        // later initialize call takes the retry path.
        if (XMediatorToggles.isAppDisabled) {
            XMediatorLogger.debug(Category.initialization) { "App disabled, skipping initialization" }
            state.setInitResult(InitResult.Error.AppDisabled)
            initCallback.invoke(InitResult.Error.AppDisabled)
            return
        }

        val test = initSettings.test
        val verbose = initSettings.verbose
        val application = activity.application
        // A weak reference lets the activity be garbage collected while initialization still holds
        // onto it.
        val activityReference = WeakReference(activity)
        val initializationRepository = SdkInitializer(
            DependencyContainer.sessionManager,
            DependencyContainer.dispatchers,
            InitDataCollector(
                isSandbox = test,
                isDebuggable = verbose,
                appDetails = DependencyContainer.appInfo,
                deviceProvider = DependencyContainer.deviceInfoProvider,
                appStatusProvider = DependencyContainer.statsInfoProvider,
                consentRepository = DependencyContainer.cmpEnrichedConsentRepository,
                userPropertiesService = DependencyContainer.userProperties,
                sessionManager = DependencyContainer.sessionManager,
                globalStatsReporter = DependencyContainer.sessionCountersRepository,
                behavioralStatsService = DependencyContainer.behavioralStatsReporter,
                abTestService = DependencyContainer.abTestService,
            ),
            DependencyContainer.cachingMediationNetworkWrapperProvider,
            DependencyContainer.initializationRepository,
            application,
            activityReference,
            DependencyContainer.getTimeProvider(),
            DependencyContainer.statsRepository,
            DependencyContainer.userProperties,
            DependencyContainer.crashHandler,
            DependencyContainer.anrDetector,
            ErrorTrackingReporter(
                DependencyContainer.errorTrackingScope,
                DependencyContainer.crashReportStore,
                DependencyContainer.nativeCrashTracker,
                DependencyContainer.errorMetadataProvider,
                DependencyContainer.errorReportsApi,
                DependencyContainer.appInfo,
                DependencyContainer.userProperties,
                DependencyContainer.deviceInfoProvider,
                DependencyContainer.statsInfoProvider,
                test,
                verbose,
                DependencyContainer.cmpEnrichedConsentRepository,
                DependencyContainer.sessionCountersRepository,
                DependencyContainer.appExitTracker
            ),
            AppLifecycleLogger(),
            DependencyContainer.consentSettings,
            DependencyContainer.remoteConfigRepository,
            DependencyContainer.apiResponseCache,
            DependencyContainer.trackingDataSource,
            DependencyContainer.debuggingSuiteRepository,
            DependencyContainer.appInfo,
            DependencyContainer.debugModeProvider,
            DependencyContainer.shakeDetector,
            application.dataStore,
            DependencyContainer.sessionCountersRepository,
            DependencyContainer.adInstanceRepository,
            DependencyContainer.initErrorTracker,
            AdProviderStarter(
                AdRepositoryInitializer(
                    DependencyContainer.adRepositoryProvider,
                    DependencyContainer.bannerSizeDetector
                )
            ),
            DependencyContainer.sessionStatsTracker,
            DependencyContainer.behavioralStatsReporter,
            DependencyContainer.settingsStore,
            DependencyContainer.mediationAdapterUpdateService,
            DependencyContainer.purchasesSegmentation,
            DependencyContainer.bannerConfigRepository,
            DependencyContainer.cappingInitializer,
            DependencyContainer.adQualityService
        )
        // Each result is written into state before it is forwarded, so a later same-key initialize
        // call can replay it.
        initializationRepository.startInit(
            initSettings,
            {
                state.setInitResult(it)
                initCallback.invoke(it)
            },
            {
                // The last mediation result replaces any earlier one. This is the value replayed
                // to repeat callers.
                state.mediationResult = it
                mediationCallback.invoke(it)
            }
        )
    }

    internal suspend fun loadAdvertisingId(activity: Activity) {
        // The read suspends, and the application context is cast to Application. The value is
        // stored as the ADS_IFA device property.
        val advertisingId = AdvertisingIdReader().read(activity.applicationContext as Application)
        DeviceProperties.set(DevicePropertyKey.of(DeviceProperty.ADS_IFA) to advertisingId)
    }

    /**
     * Holds the shared flags that initialize, startInit and getConfig use to decide between first
     * start, replay, retry and rejection.
     */
    class InitState {
        /**
         * Guards against a second concurrent start. setInitResult clears it on the listed errors.
         */
        val initStarted = AtomicBoolean(false)
        /**
         * Records that initialize has run its setup at least once. Nothing in this class clears
         * it.
         */
        val initRequested = AtomicBoolean(false)
        var initResult: InitResult.Success? = null
        /**
         * Any non-null value, including false, means an error was recorded. It is never cleared,
         * but a later Success still makes getConfig report INITIALIZED.
         */
        var initFailed: Boolean? = null
        var mediationResult: MediationResult? = null
        var appKey: String? = null
        fun setInitResult(initResult: InitResult) {
            // A result matching none of these branches changes nothing.
            when (initResult) {
                is InitResult.Success -> {
                    this.initResult = initResult
                }

                // These errors reopen initialization: the key check and the start flag are reset
                // so the next call can retry.
                InitResult.Error.AppDisabled, InitResult.Error.ReInit, InitResult.Error.RequestFailed -> {
                    this.appKey = null
                    initStarted.set(false)
                    initFailed = false
                }
            }
        }
    }
}
