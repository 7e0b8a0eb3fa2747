/*
 * Banner loads, shows and refreshes ads for one placement. Each public load, auto load or retry
 * passes the Load event through the state machine, then launches a coroutine that asks the ad
 * provider service for an ad and hands the result to handleLoadResult. A result with a view goes
 * through showLoadedAd, which shows it at once or waits for the running auto refresh timer.
 * replaceBannerAd then swaps the BannerAd, and scheduleAutoTimers starts new auto load and auto
 * refresh timers from that ad's configuration. No fill and request errors schedule an exponential
 * backoff retry, pause and resume gate the timers, and destroy cancels the scope and stops every
 * timer.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryErrors
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.DefaultEmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.RetryTimer
import com.drabenex.xmediator.core.domain.banner.Viewable
import com.drabenex.xmediator.core.domain.banner.banner
import com.drabenex.xmediator.core.domain.banner.impressiontracking.DefaultImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.StaticWaterfallResultProvider
import com.drabenex.xmediator.core.domain.banner.states.BannerEvent
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.adopportunity.LoadedAdObjectTrackerFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallInstanceFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.RetryConfigurationDefaults
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.LoadPerceivedStopWatch
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.banner.BannerAd
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.math.min

/**
 * All coroutine work runs on coroutineDispatchers.dispatcher, and exceptionHandler is added to the
 * scope and to every timer context built here. Each state-changing step asks the current state for
 * its next state and gives up when that next state is null.
 */
@Suppress("TooManyFunctions")
class Banner internal constructor(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    autoRefreshTime: AutoRefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val retryLoadConfiguration: RetryLoadConfiguration,
    appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: AdLifecycleTrackerFactory,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
    private val notifierService: LoadResultNotifier,
    private val loadPerceivedStopWatch: LoadPerceivedStopWatch = LoadPerceivedStopWatch(),
    private val adLifecycleFactory: WaterfallInstanceFactory,
    private val adProviderService: AdProviderService,
    private val internalLoadResultFactory: WaterfallResultBuilder
) {
    /**
     * The ad currently owned by this banner; replaceBannerAd destroys it before replacing it, and
     * destroy releases it and sets it to null.
     */
    internal var bannerAd: BannerAd? = null
    internal var listener: Listener? = null
    private val exceptionHandler = BannerExceptionHandler()
    /**
     * The lambda hands the machine this banner's logger.
     */
    private val stateMachine = BannerStateMachine { adTypeLogger }
    /**
     * With a SupervisorJob, one failing child coroutine does not cancel the others; destroy
     * cancels the whole scope.
     */
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + coroutineDispatchers.dispatcher + exceptionHandler)
    /**
     * Only the latest load coroutine is kept, so a new load can cancel the one before it.
     */
    private var loadJob: Job? = null
    /**
     * Null means the next retry waits config.initialDelay; retryLoadAfterDelay grows it and any
     * non-retry load resets it.
     */
    private var retryDelay: Int? = null
    /**
     * Runs retries on the banner's scope context; the init block pauses it while the app is not in
     * the foreground.
     */
    private val retryTimer: RetryTimer = RetryTimer(
        SupervisorJob() + scope.coroutineContext + exceptionHandler,
        "Retry",
        uuid
    )
    /**
     * Decides when a newly loaded ad may replace the shown one; showLoadedAd sets its callback,
     * and scheduleAutoTimers rebuilds it for each shown ad.
     */
    private var autoRefreshTimer: RefreshTimer? = null
    /**
     * Fires the next automatic load; it is stopped at the start of every load so that it cannot
     * start a second one.
     */
    private var autoLoadTimer: RefreshTimer? = null

    /**
     * Optional ad space, sent as the "app_ad_space" custom property on every load.
     */
    var adSpace: String? = null
        set(value) {
            // The current ad is updated at once, while later loads merge the value into their
            // custom properties.
            bannerAd?.adSpace = value
            field = value
        }

    /**
     * Properties from the last manual load, reused by auto loads and retries.
     */
    private var customProperties = CustomProperties()
    /**
     * Starts false, so a triggerAutoLoad before the first resume is deferred until then.
     */
    private var isResumed = false
    /**
     * Holds at most one deferred action; resume runs it once and clears it.
     */
    private var pendingResumeAction: (() -> Unit)? = null

    init {
        // Retries only count down while the app is in the foreground.
        appVisibilityState.visibility.onEach { visibility ->
            when (visibility) {
                AppVisibility.Foreground -> retryTimer.resume()
                else -> retryTimer.pause()
            }
        }.launchIn(scope)

        adTypeLogger.log(Level.INFO) { "Banner created for waterfall: $placementId" }

        // Binding happens in a coroutine on the banner's scope rather than inside the constructor
        // call.
        scope.launch {
            bannerLifecycleHandler.bind(this@Banner)
        }
        // No lifecycle id exists yet, so the Created event carries null.
        notifierService.notifyViewerEvent(null, ViewerEvent.Type.Created)
    }

    /**
     * The banner's container view.
     *
     * @throws IllegalStateException once the banner has been destroyed.
     **/
    val view: View
        get() = checkNotNull(embeddableInflater.view) {
            "Failed to get Banner view. Banner is already destroyed."
        }

    /**
     * Destroys the banner and frees its resources.
     **/
    fun destroy() {
        adTypeLogger.log(Level.INFO) { "Called Banner#destroy()" }
        val machine = stateMachine.machine
        // Transitions are only checked while the state machine is enabled.
        if (!machine.isDisabled) {
            // If the current state does not accept Destroy, the illegal transition is reported and
            // nothing is released.
            val nextState = machine.currentState.next(BannerEvent.Destroy)
            if (nextState == null) {
                machine.onIllegalTransition(machine.currentState, BannerEvent.Destroy)
                return
            }
            machine.currentState = nextState
        }
        // Cancelling the scope stops any load in flight and the visibility collector. The auto
        // timers were built with their own SupervisorJob, so they are stopped one by one below.
        scope.cancel()
        embeddableInflater.destroy()
        retryTimer.stop()
        autoRefreshTimer?.stop()
        autoLoadTimer?.stop()
        notifierService.notifyDestroyed(null)
        bannerAd?.destroy()
        // With no ad left, isReady becomes false.
        bannerAd = null
    }

    /**
     * Begin loading the ad. [Listener.onFailedToLoad] will be called if no ad could be obtained.
     */
    fun load() {
        load(CustomProperties())
    }

    /**
     * Main entry point to load banner ads with custom properties.
     *
     * @param customProperties Map of custom properties to be used in the banner load
     */
    fun load(customProperties: CustomProperties) {
        // When this toggle is on, a manual load is dropped while the current ad reports
        // waitingToFinish.
        if (XMediatorToggles.isBannerMinimumDurationEnabled) {
            val bannerAd = bannerAd
            if (bannerAd != null && bannerAd.waitingToFinish()) {
                XMediatorLogger.info(Category.banner) {
                    "Banner is already loaded and waiting to finish. Skipping load."
                }
                return
            }
        }

        // This makes the auto refresh timer finish now, so the ad this load brings can replace the
        // shown one without waiting.
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            triggerAutoLoad()
        }

        // Only this path logs the load as manual.
        internalLoad(fromRetry = false, customProperties = customProperties, isManual = true)
    }

    /**
     * Whether the current ad is ready.
     *
     * @return True if ready, False otherwise
     */
    val isReady: Boolean
        get() = bannerAd?.isReady == true

    /**
     * A listener for load and show events. See [Listener].
     **/
    fun getListener(): Listener? = listener

    /**
     * A listener for load and show events. See [Listener].
     **/
    fun setListener(value: Listener?) {
        this.listener = value
    }

    /**
     * scheduleAutoTimers reads beingShownFlow from this renderer with !!, so it must be non-null
     * by then.
     */
    internal val viewable: Viewable?
        get() = embeddableInflater.renderer

    internal val currentState: StateMachine.State<BannerEvent>
        get() = stateMachine.machine.currentState

    /**
     * Called when the view is hidden – pauses banner functionality.
     */
    internal fun pause() {
        adTypeLogger.log(Level.INFO) { "Banner view hidden. Pausing banner." }
        // The auto timers are paused, but the retry timer keeps following app visibility only.
        isResumed = false
        autoLoadTimer?.pause()
        autoRefreshTimer?.pause()
    }

    /**
     * Called when the view becomes visible – resumes banner if needed.
     */
    internal fun resume() {
        adTypeLogger.log(Level.INFO) { "Banner view visible. Resuming banner." }
        isResumed = true
        // A deferred triggerAutoLoad runs before the timers resume, so the refresh timer it
        // finishes is stopped rather than resumed.
        pendingResumeAction?.invoke()
        pendingResumeAction = null
        autoLoadTimer?.resume()
        autoRefreshTimer?.resume()
    }

    /**
     * A refresh started by the network: the BannerAd is swapped with isSwapingAd true. There is no
     * state transition, no re-attach of the view, no load duration and no new timers.
     */
    internal fun refreshBannerByNetwork(adapter: BannerAdapter, loadResult: InternalLoadResult) {
        replaceBannerAd(
            consumer = adapter,
            loadResult = loadResult,
            isSwapingAd = true,
            onReady = null
        )
    }

    // Finishes the auto refresh timer right away, or once the banner is resumed.
    private fun triggerAutoLoad() {
        // This marks the timer completed and runs its callback, which is showAd if a loaded ad is
        // waiting in showLoadedAd and stopAutoRefreshTimer otherwise. The timer is then stopped;
        // with no timer, it does nothing.
        val resumeAction: () -> Unit = {
            autoRefreshTimer?.let { timer ->
                timer.completed = true
                timer.callback?.invoke()
                timer.stop()
            }
        }

        // Stored first, so a banner that is not resumed runs it on its next resume.
        pendingResumeAction = resumeAction

        if (isResumed) {
            resumeAction()
            pendingResumeAction = null
        }
    }

    /**
     * The order matters: state transition, stopwatch, cancelling the earlier job and timers, then
     * launching the new request.
     */
    private fun internalLoad(
        fromRetry: Boolean,
        customProperties: CustomProperties,
        isManual: Boolean
    ) {
        logLoadTrigger(isManual, fromRetry)
        val machine = stateMachine.machine
        if (!machine.isDisabled) {
            // A state that does not accept Load reports the illegal transition, and nothing is
            // requested.
            val nextState = machine.currentState.next(BannerEvent.Load)
            if (nextState == null) {
                machine.onIllegalTransition(machine.currentState, BannerEvent.Load)
                return
            }
            machine.currentState = nextState
        }

        // Read in showLoadedAd, so the duration covers the request up to the moment the ad is
        // ready to show.
        loadPerceivedStopWatch.start()
        // The earlier request is cancelled, and the retry and auto load timers are stopped, so no
        // earlier trigger can start another load after this one.
        loadJob?.cancel()
        retryTimer.stop()
        autoLoadTimer?.stop()
        // Only a retry keeps the growing delay; manual and auto loads begin again at initialDelay.
        if (!fromRetry) {
            retryDelay = null
        }

        // The unmerged map is stored, so the adSpace at the time of each load is merged afresh.
        this.customProperties = customProperties
        // For example, properties {k=v} with adSpace "home" become {k=v, app_ad_space=home}; with
        // map plus, adSpace replaces any app_ad_space already present.
        val mergedProperties = adSpace?.let { space ->
            CustomProperties(customProperties.all + ("app_ad_space" to space))
        } ?: customProperties

        loadJob = scope.launch {
            // Each load gets a new lifecycle instance, whose id tags the Loading viewer event.
            val adLifecycle = adLifecycleFactory.nextInstance(placementId)
            notifierService.notifyViewerEvent(adLifecycle.lifecycleId, ViewerEvent.Type.Loading)
            handleLoadResult(resolveAdProvider(mergedProperties))
        }
    }

    private suspend fun resolveAdProvider(customProperties: CustomProperties): Either<WaterfallResult, LoadResult3> =
        adProviderService.load(AdRequest(placementId, customProperties))

    /**
     * For example, a retry logs "Called Banner#load() automatically (retry fired)".
     */
    private fun logLoadTrigger(isManual: Boolean, fromRetry: Boolean) {
        val trigger = if (isManual) "manually" else "automatically"
        val retryNote = if (fromRetry) " (retry fired)" else ""
        adTypeLogger.log(Level.INFO) {
            "Called Banner#load() $trigger$retryNote"
        }
    }

    /**
     * Used for AppDisabled and PlacementDisabled; the callers schedule no retry after these.
     */
    private fun notifyLoadFailed(error: LoadError) {
        adTypeLogger.log(Level.INFO) { "Banner Load Failed - Error: ${error.message}" }
        val machine = stateMachine.machine
        if (!machine.isDisabled) {
            val nextState = machine.currentState.next(BannerEvent.RequestFailed)
            if (nextState == null) {
                machine.onIllegalTransition(machine.currentState, BannerEvent.RequestFailed)
                return
            }
            machine.currentState = nextState
        }
        listener?.onFailedToLoad(error, null)
    }

    private fun handleNoFill(
        noFill: WaterfallResult.NoFill
    ) {
        adTypeLogger.log(Level.INFO) { "Banner No Fill" }
        adTypeLogger.log(Level.DEBUG) { "Banner No Fill - Result: ${noFill.loadResult}" }
        val machine = stateMachine.machine
        if (!machine.isDisabled) {
            val nextState = machine.currentState.next(BannerEvent.NoFill)
            if (nextState == null) {
                machine.onIllegalTransition(machine.currentState, BannerEvent.NoFill)
                return
            }
            machine.currentState = nextState
        }
        // The listener gets the waterfall's result turned into the public LoadResult.
        listener?.onFailedToLoad(LoadError.NoFill, noFill.loadResult.toLoadResult())
    }

    private fun handleRequestFailed(
        requestFailed: WaterfallResult.RequestError
    ) {
        adTypeLogger.log(Level.INFO) {
            "Banner Request Failed - Http error: ${requestFailed.httpError.message}"
        }
        val machine = stateMachine.machine
        if (!machine.isDisabled) {
            val nextState = machine.currentState.next(BannerEvent.RequestFailed)
            if (nextState == null) {
                machine.onIllegalTransition(machine.currentState, BannerEvent.RequestFailed)
                return
            }
            machine.currentState = nextState
        }
        // No public load result is sent, only the HTTP error.
        listener?.onFailedToLoad(LoadError.RequestFailed(requestFailed.httpError), null)
    }

    /**
     * A success with a view is shown. A success without a view and each no fill or request error
     * schedule a retry, while the two disabled results end the cycle.
     */
    private fun handleLoadResult(result: Either<WaterfallResult, LoadResult3>) {
        when (result) {
            is Either.Success -> {
                val resolvedAd = result
                    .value

                // resolveAdapter casts the loadable, so a loadable that is not a BannerAdapter
                // throws here.
                val bannerAdapter = resolveAdapter(resolvedAd)
                val bannerView = bannerAdapter.view
                if (bannerView != null) {
                    onLoadSuccess(resolvedAd.loadResult, bannerAdapter, bannerView)
                } else if (XMediatorToggles.adRepositoryBannerEmptyCache) {
                    adTypeLogger.log(Level.INFO) {
                        "Adapter: $bannerAdapter  is not a BannerAdapter, or its bannerView is null"
                    }
                    val machine = stateMachine.machine
                    if (!machine.isDisabled) {
                        val nextState = machine.currentState.next(BannerEvent.NoFill)
                        if (nextState == null) {
                            machine.onIllegalTransition(machine.currentState, BannerEvent.NoFill)
                            // Returning here also skips the retry below.
                            return
                        }
                        machine.currentState = nextState
                    }
                    adNotifierProvider
                        .createTracker(StaticWaterfallResultProvider(resolvedAd.loadResult), null)
                        .notifyFailedToShow(AdRepositoryErrors.emptyCacheShowError)
                    scheduleRetry()
                } else {
                    adTypeLogger.log(Level.ERROR) {
                        "Adapter: $bannerAdapter  is not a BannerAdapter, or its bannerView is null"
                    }
                    // Without the toggle, the missing view reaches the listener as an unexpected
                    // "null_view" request error.
                    handleRequestFailed(WaterfallResult.RequestError(HttpError.Unexpected("null_view")))
                    scheduleRetry()
                }
            }

            is Either.Error -> when (val error = result.error) {
                WaterfallResult.AppDisabled -> notifyLoadFailed(LoadError.AppDisabled)
                is WaterfallResult.NoFill -> {
                    handleNoFill(error)
                    scheduleRetry()
                }

                WaterfallResult.PlacementDisabled -> notifyLoadFailed(LoadError.PlacementDisabled)
                is WaterfallResult.RequestError -> {
                    handleRequestFailed(error)
                    scheduleRetry()
                }
            }
        }
    }

    private fun resolveAdapter(
        resolvedAd: LoadResult3
    ): BannerAdapter {
        adTypeLogger.log(Level.DEBUG) { "Consuming BannerAdapter" }
        // The loadable must be a BannerAdapter, or the cast throws ClassCastException.
        return resolvedAd.loadable as BannerAdapter
    }

    private fun onLoadSuccess(
        loadResult: InternalLoadResult,
        bannerAdapter: BannerAdapter,
        bannerView: View
    ) {
        adTypeLogger.log(Level.INFO) {
            "(lid:${loadResult.adLifecycle.lifecycleId}) Banner Loaded - ${loadResult.describeNetwork()}"
        }
        adTypeLogger.log(Level.DEBUG) { "Banner Loaded - Result: $loadResult" }
        showLoadedAd(loadResult, bannerAdapter, bannerView)
    }

    private fun onBannerViewReady(bannerView: View) {
        embeddableInflater.attach(bannerView)
        // The view getter throws if the inflater has already been destroyed.
        if (!view.isShown) {
            adTypeLogger.log(Level.DEBUG) {
                "Banner loaded but view is not shown."
            }
        }
    }

    private fun scheduleAutoTimers(loadResult: InternalLoadResult) {
        // Timers are built when network auto refresh configuration is enabled, or when the
        // network's own SDK auto refresh is not. When autoRefreshTime is not Enabled, the existing
        // timers are left as they are.
        val shouldSetupTimers =
            XMediatorToggles.isNetworkAutorefreshConfigurationEnabled
                    || !XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName)
        if (shouldSetupTimers) {
            val autoRefreshTime = loadResult.adConfiguration.autoRefreshTime
            if (autoRefreshTime is AutoRefreshTime.Enabled) {
                val autoLoadDelay = autoRefreshTime.autoLoadDelay
                autoLoadTimer = autoLoadTimerFactory.create(
                    SupervisorJob() + coroutineDispatchers.dispatcher + exceptionHandler,
                    "NewAutoload",
                    uuid,
                    viewable!!.beingShownFlow
                )
                // If the new timer is already completed, the load fires at once; the callback is
                // then kept for when the timer finishes.
                autoLoadTimer?.let { timer ->
                    val callback: () -> Unit = { fireAutoLoadCallback() }
                    if (timer.completed) {
                        callback()
                    }
                    timer.callback = callback
                }
                autoLoadTimer?.start(autoLoadDelay)

                // The old refresh timer is stopped before it is replaced, so it cannot fire a
                // stale callback.
                autoRefreshTimer?.stop()
                autoRefreshTimer = autoRefreshTimerFactory.create(
                    SupervisorJob() + coroutineDispatchers.dispatcher + exceptionHandler,
                    "NewAutorefresh",
                    uuid,
                    viewable!!.beingShownFlow
                )
                autoRefreshTimer?.let { timer ->
                    val callback: () -> Unit = { stopAutoRefreshTimer() }
                    if (timer.completed) {
                        callback()
                    }
                    timer.callback = callback
                }
                autoRefreshTimer?.start(autoRefreshTime.autoRefreshDelay)
            }
        }
    }

    private fun fireAutoLoadCallback() {
        internalLoad(fromRetry = false, customProperties = customProperties, isManual = false)
    }

    private fun stopAutoRefreshTimer() {
        autoRefreshTimer?.stop()
    }

    /**
     * For example, with initialDelay 10, multiplier 2.0 and maxDelay 60, failures in a row wait
     * 10, 20, 40, 60, 60. Every other configuration schedules nothing.
     */
    private fun scheduleRetry() {
        when (val config = retryLoadConfiguration) {
            is RetryLoadConfiguration.ExponentialBackoff -> {
                val delay = retryDelay ?: config.initialDelay
                retryTimer.start(delay.toLong()) { retryLoadAfterDelay(delay) }
            }

            else -> Unit
        }
    }

    /**
     * The cast holds because only the ExponentialBackoff branch of scheduleRetry starts this
     * callback.
     */
    private fun retryLoadAfterDelay(delay: Int) {
        val config = retryLoadConfiguration as RetryLoadConfiguration.ExponentialBackoff
        retryDelay = min((delay * config.multiplier).toInt(), config.maxDelay)
        internalLoad(fromRetry = true, customProperties = customProperties, isManual = false)
    }

    // Shows the ad now, or once the running auto refresh timer has finished.
    private fun showLoadedAd(loadResult: InternalLoadResult, bannerAdapter: BannerAdapter, bannerView: View) {
        // The duration is taken now, so any wait for the refresh timer is left out.
        val loadDuration = loadPerceivedStopWatch.elapsed()
        val showAd: () -> Unit = { showBannerAd(loadResult, bannerAdapter, bannerView, loadDuration) }
        val refreshTimer = autoRefreshTimer
        // With no refresh timer, as for the first ad, the ad is shown at once.
        if (refreshTimer == null) {
            showAd()
            return
        }
        if (refreshTimer.completed) {
            showAd()
        }
        // Otherwise the timer runs showAd when it finishes, or triggerAutoLoad runs it.
        refreshTimer.callback = showAd
    }

    /**
     * The Fill transition comes first; if it is refused, the ad is dropped and no timers are set.
     */
    private fun showBannerAd(
        loadResult: InternalLoadResult,
        bannerAdapter: BannerAdapter,
        bannerView: View,
        loadDuration: Long
    ) {
        val machine = stateMachine.machine
        if (!machine.isDisabled) {
            val nextState = machine.currentState.next(BannerEvent.Fill)
            if (nextState == null) {
                machine.onIllegalTransition(machine.currentState, BannerEvent.Fill)
                return
            }
            machine.currentState = nextState
        }
        adTypeLogger.log(Level.INFO) { "(lid:${loadResult.adLifecycle.lifecycleId}) Refresh banner view" }
        replaceBannerAd(
            consumer = bannerAdapter,
            loadResult = loadResult,
            loadDuration = loadDuration,
            onReady = { onBannerViewReady(bannerView) }
        )
        // The timers for the next cycle start only after the new ad is in place.
        scheduleAutoTimers(loadResult)
    }

    private fun replaceBannerAd(
        consumer: BannerAdapter,
        loadResult: InternalLoadResult,
        loadDuration: Long? = null,
        isSwapingAd: Boolean = false,
        onReady: (() -> Unit)?
    ) {
        // The previous ad is destroyed first. isSwapingAd is true only for network-driven
        // refreshes.
        bannerAd?.destroy(isSwapingAd)
        bannerAd = BannerAd(
            banner = this,
            adapter = consumer,
            viewable = viewable,
            loadResult = loadResult,
            adTypeLogger = adTypeLogger,
            adNotifierProvider = adNotifierProvider,
            notifierService = notifierService,
            impressionTrackerFactory = impressionTrackerFactory,
            adLifecycleFactory = adLifecycleFactory,
            internalLoadResultFactory = internalLoadResultFactory
        )
        // onReady attaches the view before the new ad starts with its load duration.
        onReady?.invoke()
        bannerAd?.start(loadDuration)
    }

    /**
     * Reports AlreadyUsed to the listener without changing state.
     */
    internal fun notifyAlreadyUsed() {
        adTypeLogger.log(Level.WARN) { "Cannot perform load. Banner already used." }
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * Callbacks interface.
     */
    interface Listener : LoadListener, ShowListener {
        /**
         * Show callbacks default to no-ops, so implementers only need the load callbacks.
         */
        override fun onShowed() {}
        override fun onDismissed() {}
        override fun onFailedToShow(showError: ShowError) {}

        /**
         * Called when a banner network returns an impression for this load
         */
        fun onNetworkImpression(loadResult: LoadResult) {}
    }

    /**
     * Banner sizes compatible with [create]
     **/
    sealed class Size(val width: Int, val height: Int) {
        object Mrec : Size(300, 250)

        object Tablet : Size(728, 90)

        object Phone : Size(320, 50)
    }

    companion object {

        /**
         * Creates a new Banner instance for the given waterfall id and size.
         *
         * @throws IllegalStateException if XMediator has not been initialized
         */
        @JvmStatic
        fun create(
            placementId: String,
            size: Size
        ): Banner {
            // XMediator must be initialized before any banner is created.
            if (!DependencyContainer.hasAppKey()) {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }

            // This short id tags the logger, the event tracker and every timer of this banner.
            val uuid = UUID.randomUUID().short()
            val adType = AdType.BANNER
            val adTypeLogger = AdTypeLogger(adType, uuid, placementId)
            val notifierService = DependencyContainer.createAdEventTracker(placementId, adType, uuid)

            // A toggle can turn retries off; otherwise the shared exponential backoff defaults are
            // used.
            val retryLoadConfiguration =
                if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                    RetryLoadConfiguration.Disabled
                } else {
                    RetryConfigurationDefaults.exponentialBackoff
                }

            val embeddableInflater = DefaultEmbeddableInflater(DependencyContainer.requireApplication(), size)

            // Auto refresh timing for each ad comes from loadResult.adConfiguration in
            // scheduleAutoTimers.
            val autoRefreshTime = AutoRefreshTime.None

            val bannerLifecycleHandler = BannerLifecycleHandler()

            val coroutineDispatchers = DependencyContainer.dispatchers

            val adNotifierProvider = AdLifecycleTrackerFactory(
                notifierService,
                DependencyContainer.getTimeProvider(),
                DependencyContainer.adEventsTracker,
                LoadedAdObjectTrackerFactory(uuid, placementId, adType, DependencyContainer.adOpportunityResolver)
            )

            val adLifecycleFactory = DependencyContainer.waterfallSettings

            // The provider is keyed by both the banner size and the placement.
            val adProviderService = DependencyContainer.adProviderFactory.create(
                AdTypeKey.BannerKey(size),
                placementId
            )

            val internalLoadResultFactory = WaterfallResultBuilder(DependencyContainer.statsRepository)

            return Banner(
                placementId = placementId,
                uuid = uuid,
                embeddableInflater = embeddableInflater,
                autoRefreshTime = autoRefreshTime,
                bannerLifecycleHandler = bannerLifecycleHandler,
                coroutineDispatchers = coroutineDispatchers,
                retryLoadConfiguration = retryLoadConfiguration,
                adNotifierProvider = adNotifierProvider,
                adTypeLogger = adTypeLogger,
                notifierService = notifierService,
                adLifecycleFactory = adLifecycleFactory,
                adProviderService = adProviderService,
                internalLoadResultFactory = internalLoadResultFactory
            )
        }

        /**
         * Creates a new Banner instance for the given waterfall id and size.
         */
        @Deprecated(
            message = "Use create(placementId) instead.",
            replaceWith = ReplaceWith(expression = "create(placementId)")
        )
        /**
         * The activity is ignored, and so are test and verbose in the overloads below.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun create(
            activity: Activity,
            placementId: String,
            size: Size
        ): Banner = create(placementId = placementId, size = size)

        /**
         * Creates a new Banner instance for the given waterfall id and size.
         */
        @Deprecated(
            message = "Use create(placementId) instead.",
            replaceWith = ReplaceWith(expression = "create(placementId)")
        )
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean
        ): Banner = create(placementId = placementId, size = size)


        /**
         * Creates a new Banner instance for the given waterfall id and size.
         */
        @Deprecated(
            message = "Use create(placementId) instead.",
            replaceWith = ReplaceWith(expression = "create(placementId)")
        )
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean,
            verbose: Boolean
        ): Banner = create(placementId = placementId, size = size)
    }
}

/**
 * True when the viewability configuration asks for the network callback, or when a toggle enables
 * network SDK impression tracking for this network. A null configuration leaves only the toggle.
 */
internal fun InternalLoadResult.useNetworkCallback(): Boolean = viewabilityConfiguration?.useNetworkCallback == true
    || XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(networkName)

/**
 * The same check, called with the load result as its argument.
 */
@JvmName("useNetworkCallbackFor")
internal fun useNetworkCallback(loadResult: InternalLoadResult): Boolean = loadResult.useNetworkCallback()
