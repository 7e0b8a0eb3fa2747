/*
 * Runs one fullscreen ad placement from request to close, pairing a state machine that accepts or
 * rejects each public call with coroutines that request and show the ad on the main dispatcher.
 * The flow is load(), then requestAd(), whose result goes to onFill, onNoFill, onRequestFailed or
 * onLoadFailed. After a fill, show() checks capping, hands the adapter a ShowListenerAdapter, and
 * may start an event detector that recovers a missing show or close. Adapter callbacks then update
 * the impression tracker and reach the publisher's listeners. release() is the shared teardown
 * used by destroy, by unrecoverable show failures and by interstitial dismissal.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.eventdetector.FullscreenEventDetector
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent
import com.drabenex.xmediator.core.domain.rewarded.states.IdleTransition
import com.drabenex.xmediator.core.domain.rewarded.states.FirstShowTransition
import com.drabenex.xmediator.core.domain.rewarded.states.DismissTransition
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.TrackingEventType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.BannerConfigRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.adNetwork
import com.drabenex.xmediator.core.utils.mediationKey
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.successLogInfo
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryDefaults
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.SwitchingCappingEngine
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTracker
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.domain.tracking.AdReadinessTracker
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.LoadPerceivedStopWatch

// Public class name of the ad type for log lines, e.g. "Rewarded" or "AppOpen".
private val AdType.longName: String get() = value.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) }

/**
 * Holds the load/show state for a single placement. Each public call and adapter callback runs its
 * side effects either directly, when the state machine reports isBypassed, or only after
 * state.nextState(event) returns a non-null state, which is then stored. A null next state goes to
 * onUnexpectedEvent, and none of that handler's side effects run. Mutable fields are written from
 * public calls and from coroutines on the main dispatcher, and are never synchronized.
 */
@Suppress("TooManyFunctions", "TooGenericExceptionCaught")
internal class FullscreenAdController(
    private val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    private val dispatchers: CoroutineDispatchers,
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdLifecycleTrackerFactory,
    private val notifierService: LoadResultNotifier,
    private val loadPerceivedStopWatch: LoadPerceivedStopWatch,
    private val adProviderService: AdProviderService,
    private val viewabilityConfigurationService: BannerConfigRepository,
    private val decisionEngine: SwitchingCappingEngine
) {

    /**
     * Used only by the null-object warnings in warnMissingImpression, which go through
     * XMediatorLogger rather than adTypeLogger.
     */
    private val logCategory: Category = Category("FULLSCREEN")

    /**
     * Ad space of the latest show() call, stored before the adapter is asked to show, so that
     * notifyImpression can put it into ImpressionData.
     */
    private var adSpace: String? = null
    /**
     * Created anew on each show() while the closeDelay toggle is on and left null otherwise; when
     * present, onDismissed routes through it instead of dismissing at once.
     */
    private var closeDelayTracker: CloseEventGate? = null
    /**
     * Set only by eventDetectorStart during show() when the missing-event recovery toggle is on,
     * and released by release() or a failed show.
     */
    private var eventDetector: FullscreenEventDetector? = null

    /**
     * The filled waterfall, written only by onFill and never cleared, so destroy can still report
     * it and release() can still destroy its loadable.
     */
    private var waterfallLoaded: LoadResult3? = null
    /**
     * Assigned only when the loaded ad is Showable, which is why every cancel first checks
     * isInitialized.
     */
    private lateinit var showJob: Job

    /**
     * The publisher listener fields are read each time a callback fires, so a replacement takes
     * effect on the next event, and a null listener silently drops that event.
     */
    var rewardListener: Rewarded.Listener? = null
    var loadListener: LoadListener? = null
    var showListener: ShowListener? = null
    var expirationListener: ExpirationListener? = null

    /**
     * Created in onFill from the fill and the current showMetrics; null before the first fill, and
     * every tracking call on it is null-safe.
     */
    private var impressionTracker: AdLifecycleTracker? = null

    /**
     * Replaced by a fresh AdReadinessTracker on every accepted load, so readiness checks made
     * before a load are not tracked.
     */
    private var showMetrics: AdReadinessTracker? = null

    /**
     * The first callback reports LoadError.AlreadyUsed to the load listener. Each of the other
     * three logs a ShowError with no network info and reports it to the show listener, and two of
     * them also record a show attempt made while not ready.
     */
    private val stateMachine = RewardedStateMachine(
        ::onAlreadyUsed,
        {
            val showError = ShowError.AlreadyUsed
            logShowFailure(showError, null)
            showListener?.onFailedToShow(showError)
        },
        {
            showMetrics?.trackShowWhileNotReady()
            val showError = ShowError.NotRequested
            logShowFailure(showError, null)
            showListener?.onFailedToShow(showError)
        },
        {
            showMetrics?.trackShowWhileNotReady()
            val showError = ShowError.Loading
            logShowFailure(showError, null)
            showListener?.onFailedToShow(showError)
        }
    )

    /**
     * A SupervisorJob keeps one failed child from cancelling its siblings. All children run on the
     * main dispatcher, so requestAd's result handlers and the adapter show call run there. Once
     * release() or handleShowFailure cancels this scope, later launches from load() or show() do
     * not run.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    /**
     * The created notification fires once per controller, at construction, before any load.
     */
    init {
        logInfo { "${adType.longName} created for waterfall: $placementId" }
        notifierService.notifyAdCreated()
    }

    /**
     * Requests the ad from the AdProviderService and dispatches the
     * loaded waterfall (Fill) or the WaterfallResult (NoFill/Errors).
     */
    private suspend fun requestAd(customProperties: CustomProperties) {
        // Fill goes to onFill with the loaded waterfall. Each of the four error kinds has its own
        // handler: disabled placement or app becomes a LoadError through onLoadFailed, no fill
        // keeps its load result for the listener, and a request error keeps the HTTP error.
        when (val response = adProviderService.load(AdRequest(placementId, customProperties))) {
            is Either.Success -> {
                val waterfall = response.value
                onFill(waterfall)
            }

            is Either.Error -> when (val waterfallResult = response.error) {
                is WaterfallResult.PlacementDisabled -> onLoadFailed(LoadError.PlacementDisabled)
                is WaterfallResult.AppDisabled -> onLoadFailed(LoadError.AppDisabled)
                is WaterfallResult.NoFill -> onNoFill(waterfallResult.loadResult)
                is WaterfallResult.RequestError -> onRequestFailed(waterfallResult.httpError)
            }
        }
    }

    /**
     * Starts the perceived-load stopwatch, which onFill stops, notifies loading, and launches the
     * request without blocking the caller. The bypassed and state-driven branches do the same
     * work; when the Load event is rejected, nothing is started and showMetrics keeps its previous
     * tracker.
     */
    fun load(customProperties: CustomProperties) {
        val event = RewardedEvent.Load
        logInfo { "Called ${adType.longName}#load()" }

        with(stateMachine.stateMachine) {
            if (isBypassed) {
                loadPerceivedStopWatch.start()
                notifierService.notifyLoading()
                showMetrics = AdReadinessTracker()
                scope.launch { requestAd(customProperties) }
            } else {
                state.nextState(event)?.also { newState ->
                    state = newState
                    loadPerceivedStopWatch.start()
                    notifierService.notifyLoading()
                    showMetrics = AdReadinessTracker()
                    scope.launch { requestAd(customProperties) }
                } ?: onUnexpectedEvent(state, event)
            }
        }
    }

    /**
     * Capping is checked before the Show event, so a capped attempt reports ShowError.Capped and
     * leaves the state machine untouched. Only when the state machine accepts Show, or is
     * bypassed, does the nested handler check that the adapter is still ready and start the
     * adapter show.
     */
    fun show(activity: Activity, adSpace: String?) {
        logInfo { "Called ${adType.longName}#show() with adSpace: $adSpace" }

        if (tryCappedShow(adSpace)) return

        val event = RewardedEvent.Show
        fun handleReadyState() {
            // Double check if the ad is still valid
            this.adSpace = adSpace
            impressionTracker?.currentAdSpace = adSpace

            if (XMediatorToggles.closeDelay) {
                closeDelayTracker = CloseEventGate(adType, dispatchers)
            }

            // A missing fill, a non-Showable loadable, or an adapter whose isReady() is false all
            // lead to handleNoLongerAvailable. That handler drives a FailedToShow transition on
            // top of the Show transition just taken and fully releases the controller.
            val loadResult = waterfallLoaded?.takeIf { isWaterfallShowable(it) }
            if (loadResult == null) {
                handleNoLongerAvailable()
                return
            }

            val loadable = loadResult.fallbackLoadable

            // The detector must be running before the adapter show starts, so that its show
            // timeout covers the whole show attempt.
            if (XMediatorToggles.fullscreenEventMissingRecovery) {
                eventDetectorStart(activity, loadResult)
            }

            // Actually show the ad (trigger the show() method on adapter).
            logInfo { "show ${loadResult.loadResult.successLogInfo()}" }
            attachShowListeners(loadable, loadResult, activity, adSpace)
        }

        // In the state-driven branch, handleReadyState runs only after the new state has been
        // stored.
        with(stateMachine.stateMachine) {
            if (isBypassed) {
                handleReadyState()
            } else {
                state.nextState(event)?.also { newState ->
                    state = newState
                    handleReadyState()
                } ?: onUnexpectedEvent(state, event)
            }
        }
    }

    /**
     * Reports destruction with the filled load result, or null if nothing was ever filled. It
     * stops the user-interaction guard started in onFill, then releases everything. A rejected
     * Destroy event leaves all resources in place.
     */
    fun destroy() {
        val event = RewardedEvent.Destroy
        logInfo { "Called ${adType.longName}#destroy()" }

        with(stateMachine.stateMachine) {
            if (isBypassed) {
                notifierService.notifyDestroyed(waterfallLoaded?.loadResult)
                impressionTracker?.userInteractionGuard?.stop()
                release()
            } else {
                when (val newState = state.nextState(event)) {
                    null -> onUnexpectedEvent(state, event)
                    else -> {
                        state = newState
                        notifierService.notifyDestroyed(waterfallLoaded?.loadResult)
                        impressionTracker?.userInteractionGuard?.stop()
                        release()
                    }
                }
            }
        }
    }

    /**
     * Example: the state matches FirstShowTransition, the adapter check toggle is on and isReady()
     * is true, but the capping engine returns blockedBy = ["r1"]; the result is false and
     * trackNotReady() is recorded. Capping here is evaluated with a null ad space, so rules tied
     * only to a specific ad space cannot block this check.
     */
    fun isReadyToShow(): Boolean {
        var isReady = stateMachine.isInState(FirstShowTransition)

        if (XMediatorToggles.fullscreenCheckAdapterIsReady) {
            val isShowable = isWaterfallShowable(waterfallLoaded)
            isReady = isReady && isShowable
        }

        // The capping engine is asked only when the earlier checks passed, because && stops at the
        // first false.
        val readyAndNotCapped = isReady && decisionEngine.evaluate(adType, null).blockedBy.isEmpty()

        showMetrics?.apply {
            if (readyAndNotCapped) trackReady() else trackNotReady()
        }

        return readyAndNotCapped
    }


    /**
     * Returns true as soon as any rule blocks this ad space. Unlike show(), it neither checks
     * state nor reports to any listener.
     */
    fun adSpaceCapped(adSpace: String): Boolean {
        val result = !decisionEngine.evaluate(adType, adSpace).blockedBy.isEmpty()
        logInfo { "isAdSpaceCapped($adSpace) = $result" }
        return result
    }

    /**
     * The scope is cancelled first so that queued show or request coroutines stop. Adapter
     * listeners are cleared before the loadable is destroyed, so callbacks raised during
     * destruction no longer reach this controller. waterfallLoaded itself is kept.
     */
    private fun release() {
        scope.cancel()
        closeDelayTracker?.release()
        eventDetector?.release()

        logInfo { "destroy ${waterfallLoaded?.loadResult?.successLogInfo()}" }

        clearListeners()
        waterfallLoaded?.loadable?.destroy()
        if (this::showJob.isInitialized) showJob.cancel()
    }

    /**
     * Mirrors attachShowListeners: the reward listener is cleared only for the rewarded type, the
     * only type that sets it. The loadable's expiration listener is not touched here.
     */
    private fun clearListeners() {
        waterfallLoaded?.loadable?.let { loadable ->
            if (adType == AdType.REWARDED && loadable is Rewardable) loadable.rewardListener = null
            (loadable as? Showable)?.showListener = null
            loadable.loadListener = null
        }
    }

    /**
     * Both timeouts come from the same per-type, mediation-key and network config lookup: the view
     * threshold bounds how long to wait for a show and the close threshold how long to wait for a
     * close. When the detector reports a missing event, recovery goes to recoverShowTimeout or
     * recoverMissingClose for this load result.
     */
    private fun eventDetectorStart(
        activity: Activity,
        loadResult: LoadResult3
    ) {
        val logTag = "(${adType.value} - ${loadResult.loadResult.successLogInfo()})"
        val showTimeout = eventTimeToShow(loadResult.loadResult)
        val closeTimeout = viewabilityConfigurationService.findBannerConfig(
            adType,
            loadResult.loadResult.mediationKey,
            loadResult.loadResult.adNetwork
        ).closeErrorThreshold
        eventDetector = FullscreenEventDetector(logTag, showTimeout, closeTimeout, dispatchers).also {
            it.start(
                activity,
                onMissingShowDetected = {
                    recoverShowTimeout(loadResult)
                },
                onMissingCloseDetected = {
                    recoverMissingClose(loadResult)
                },
            )
        }
    }

    /**
     * Logs the view threshold at DEBUG and returns it unchanged as the detector's show timeout.
     */
    private fun eventTimeToShow(loadResult: InternalLoadResult): Long {
        val config = viewabilityConfigurationService.findBannerConfig(
            adType,
            loadResult.mediationKey,
            loadResult.adNetwork
        )
        adTypeLogger.log(Level.DEBUG) { "$adType #viewErrorThreshold from init ${config.viewErrorThreshold}" }
        return config.viewErrorThreshold
    }

    /**
     * Drops the loadable's expiration listener, wires reward forwarding for rewarded ads, then
     * sets a fresh ShowListenerAdapter before launching the show, so the first adapter callback
     * already has a listener. A loadable that is not Showable gets no show listener, no showJob
     * and no show call.
     */
    private fun attachShowListeners(
        loadable: Loadable,
        loadResult: LoadResult3,
        activity: Activity,
        adSpace: String?
    ) {
        (loadable as? Expirable)?.expirationListener = null
        if (adType == AdType.REWARDED) (loadable as? Rewardable)?.rewardListener = RewardForwarder()

        (loadable as? Showable)?.apply {
            this.showListener = ShowListenerAdapter(loadResult)
            // Please show me the ad to the user.
            showJob = scope.launch {
                // The ad-space-aware entry point is used only when the adapter supports it and an
                // ad space was given. Otherwise the call inside apply resolves to the adapter's
                // single-argument show(activity), not to this controller's show.
                if (loadable is ShowableFromAdSpace && adSpace != null) {
                    loadable.onShowed(activity, adSpace)
                } else {
                    show(activity)
                }
            }
        }
    }

    // Checks if we should show the ad based on the current state and capping rules.
    // Returns true if we triggered a capped error (and should stop), false if we can proceed.
    private fun tryCappedShow(adSpace: String?): Boolean {
        // STEP 1: Check if the current state allows for a capped-show attempt
        val isAcceptableState =
            if (XMediatorToggles.isCappingCheckIdleToLoaded) {
                // With this toggle on, capping is also enforced from the idle and dismissed
                // states, not only when a first show is possible.
                stateMachine.isInState(IdleTransition, DismissTransition, FirstShowTransition)
            } else {
                stateMachine.isInState(FirstShowTransition)
            }

        // If we aren't in a valid state, let the main flow handle the error
        if (!isAcceptableState) return false

        // STEP 2: Are you allowed to show an ad right now?
        val evaluation = decisionEngine.evaluate(adType, adSpace)
        // An empty blockedBy list means no rule objects, so the caller goes on to the normal Show
        // transition.
        if (evaluation.blockedBy.isEmpty()) return false

        logInfo { "Ad capped by rules: ${evaluation.blockedBy}" }
        // Example: blockedBy = ["daily", "hourly"] gives ShowError.Capped("daily"), so only the
        // first blocking rule is reported.
        val showError = ShowError.Capped(evaluation.blockedBy.firstOrNull() ?: "unknown")
        // Report the failure to the tracker and listener
        impressionTracker?.trackCappedShow(showError, adSpace)

        showListener?.onFailedToShow(showError)
        return true
    }

    /**
     * Used when the stored ad cannot be shown at show time. It records the error, tells the
     * publisher, and fully releases the controller.
     */
    private fun handleNoLongerAvailable() {
        val event = RewardedEvent.FailedToShow
        with(stateMachine.stateMachine) {
            if (isBypassed) {
                impressionTracker?.trackImpressionError(ShowError.NoLongerAvailable)
                showListener?.onFailedToShow(ShowError.NoLongerAvailable)
                release()
            } else {
                state.nextState(event)?.also { newState ->
                    state = newState
                    impressionTracker?.trackImpressionError(ShowError.NoLongerAvailable)
                    showListener?.onFailedToShow(ShowError.NoLongerAvailable)
                    release()
                } ?: onUnexpectedEvent(state, event)
            }
        }
    }

    /**
     * Only the no-fill path passes a public load result to the listener; the request and
     * disabled-placement failures pass null.
     */
    private fun onNoFill(loadResult: InternalLoadResult) {
        val event = RewardedEvent.NoFill
        logInfo { "${adType.longName} (lid:${loadResult.adLifecycle.lifecycleId}) No Fill" }

        with(stateMachine.stateMachine) {
            if (isBypassed) {
                loadListener?.onFailedToLoad(LoadError.NoFill, loadResult.toLoadResult())
            } else {
                state.nextState(event)?.also { newState ->
                    state = newState
                    loadListener?.onFailedToLoad(LoadError.NoFill, loadResult.toLoadResult())
                } ?: run {
                    onUnexpectedEvent(state, event)
                }
            }
        }
    }

    /**
     * The HTTP error is wrapped in LoadError.RequestFailed with no load result, because the
     * request never reached a waterfall.
     */
    private fun onRequestFailed(error: HttpError) {
        val event = RewardedEvent.RequestFailed
        logInfo { "${adType.longName} Request Failed - Http error: ${error.message}" }

        with(stateMachine.stateMachine) {
            if (isBypassed) {
                loadListener?.onFailedToLoad(LoadError.RequestFailed(error), null)
            } else {
                state.nextState(event)?.also { newState ->
                    state = newState
                    loadListener?.onFailedToLoad(LoadError.RequestFailed(error), null)
                } ?: onUnexpectedEvent(state, event)
            }
        }
    }

    /**
     * Drives the same RequestFailed event as onRequestFailed but forwards the given LoadError,
     * such as PlacementDisabled or AppDisabled, as it is.
     */
    private fun onLoadFailed(error: LoadError) {
        val event = RewardedEvent.RequestFailed
        logInfo { "${adType.longName} Load Failed - Error: ${error.message}" }
        with(stateMachine.stateMachine) {
            if (isBypassed) {
                loadListener?.onFailedToLoad(error, null)
            } else {
                state.nextState(event)?.also { newState ->
                    state = newState
                    loadListener?.onFailedToLoad(error, null)
                } ?: onUnexpectedEvent(state, event)
            }
        }
    }

    /**
     * The fill is stored and its tracker built before the publisher's onLoaded runs, so a show()
     * or isReadyToShow() called from inside onLoaded sees the new ad. The tracker takes the time
     * from the stopwatch started in load(), stamps the finish time, and starts the
     * user-interaction guard that onShowed or destroy later stops. The expiration forwarder is
     * attached last, after the publisher has been told.
     */
    private fun onFill(loadResult: LoadResult3) {
        val event = RewardedEvent.Fill
        logInfo {
            "${adType.longName} (lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Loaded - ${loadResult.loadResult.summary()}"
        }

        with(stateMachine.stateMachine) {
            if (isBypassed) {
                waterfallLoaded = loadResult
                notifierService.notifyAdReceivedFromBuffer(uuid, loadResult.loadResult)

                impressionTracker = adNotifierProvider.createTracker(loadResult, showMetrics).apply {
                    currentLoadPerceivedTime = loadPerceivedStopWatch.stop()
                    perceivedLoadFinishTime = clock.now()
                    userInteractionGuard.start()
                }

                loadListener?.onLoaded(loadResult.loadResult.toLoadResult())
                waterfallLoaded?.addListener(ExpirationForwarder())
            } else {
                state.nextState(event)?.also { newState ->
                    state = newState
                    waterfallLoaded = loadResult
                    notifierService.notifyAdReceivedFromBuffer(uuid, loadResult.loadResult)
                    impressionTracker = adNotifierProvider.createTracker(loadResult, showMetrics).apply {
                        currentLoadPerceivedTime = loadPerceivedStopWatch.stop()
                        perceivedLoadFinishTime = clock.now()
                        userInteractionGuard.start()
                    }
                    loadListener?.onLoaded(loadResult.loadResult.toLoadResult())
                    waterfallLoaded?.addListener(ExpirationForwarder())
                } ?: onUnexpectedEvent(state, event)
            }
        }
    }

    /**
     * Reports the AlreadyUsed error only to the load listener, with no load result.
     */
    private fun onAlreadyUsed() {
        adTypeLogger.log(Level.ERROR) { "Cannot perform load. ${adType.longName} already used." }
        loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * The network prefix is built only when a load result with a successful instance is given. The
     * state-machine callbacks pass null, so their messages carry no network details.
     */
    private fun logShowFailure(showError: ShowError, loadResult: InternalLoadResult?) {
        val networkInfo = loadResult?.findFirstSuccess()?.let { instance ->
            "(lid:${loadResult.adLifecycle.lifecycleId}) Network: ${instance.information.name} - SubNetwork: ${instance.subNetwork ?: "-"} "
        } ?: ""
        adTypeLogger.log(Level.WARN) { showErrorMessage(showError, networkInfo) }
    }

    /**
     * Example: ShowFailed with adapterCode 3 and errorName "E" and no network info yields
     * "<LongName> show failed. Adapter code 3. Adapter error name E.", and each optional part is
     * left out when it is null.
     */
    private fun showErrorMessage(showError: ShowError, networkInfo: String): String =
        when (showError) {
            is ShowError.ShowFailed -> buildString {
                if (networkInfo.isNotBlank()) append(networkInfo)
                append("${adType.longName} show failed.")
                showError.adapterCode?.let { append(" Adapter code $it.") }
                showError.errorName?.let { append(" Adapter error name $it.") }
            }

            is ShowError.NotRequested -> "Cannot perform show. ${adType.longName} not requested."
            is ShowError.Loading -> "Cannot perform show. ${adType.longName} is loading."
            ShowError.AlreadyUsed -> "Cannot perform show. $networkInfo ${adType.longName} already used."
            ShowError.NoLongerAvailable -> "Cannot perform show. $networkInfo ${adType.longName} no longer available."
            is ShowError.Capped -> "Cannot perform show. Capped by rule: ${showError.ruleId}"
        }

    // This function handles a generic show failure (e.g. Timeout, Error).
    private fun handleShowFailure(
        loadResult: LoadResult3,
        showError: ShowError,
        destroyNetwork: Boolean
    ) {
        // When the state machine rejects FailedToShow, the method returns before any tracking or
        // listener call, so a rejected failure reports nothing. Otherwise the publisher is told,
        // and the ad provider is told the ad closed, before any teardown.
        val event = RewardedEvent.FailedToShow
        // First, transition the state machine (unless transitions are bypassed)
        with(stateMachine.stateMachine) {
            if (!isBypassed) {
                val newState = state.nextState(event) ?: run {
                    onUnexpectedEvent(state, event)
                    return
                }
                state = newState
            }
        }

        // Notify the tracker and listener
        impressionTracker?.trackImpressionError(showError)
        logShowFailure(showError, loadResult.loadResult)
        showListener?.onFailedToShow(showError)
        adProviderService.onAdClosed(loadResult.loadResult.placementId)

        if (destroyNetwork) {
            // Fully release the ad and its resources.
            release()
        } else {
            // Cancel any jobs waiting for a timeout
            scope.cancel()
            // Clear any delayed close event timers
            closeDelayTracker?.release()
            // Clear any generic event detectors watching for a failure
            eventDetector?.release()
            // Unhook all listeners from the adapter to stop receiving callbacks
            clearListeners()
            // Kill any coroutines attached to the show logic
            if (this::showJob.isInitialized) showJob.cancel()
        }
    }

    // This function handles the lifecycle when an ad is dismissed.
    private fun handleDismissed(loadResult: LoadResult3, forced: Boolean?) {
        // forced is null for an adapter-reported dismissal and true when recoverMissingClose
        // synthesizes one, and the log line shows the flag only when it is set.
        logInfo {
            "(lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Received showListener#onDismissed " +
                (forced?.let { "closeForced: $it" } ?: "")
        }
        // As with show failures, a rejected Dismissed event returns early with no tracking,
        // listener or provider call. For non-interstitial types only the load and show listeners
        // are cleared; the scope, detector, close gate and loadable live on until destroy.
        val event = RewardedEvent.Dismissed
        // STEP 1: Try to move the state machine forward
        with(stateMachine.stateMachine) {
            if (!isBypassed) {
                val newState = state.nextState(event) ?: run {
                    onUnexpectedEvent(state, event)
                    return
                }
                state = newState
            }
        }

        // STEP 2: Tell the tracker and listener that the user has finished
        impressionTracker?.trackClosed(forced)
        showListener?.onDismissed()
        adProviderService.onAdClosed(loadResult.loadResult.placementId)

        // STEP 3: Handle cleanup based on ad type (Interstitial vs Rewarded)
        if (adType == AdType.INTERSTITIAL) {
            // Interstitials fully release their resources
            release()
        } else {
            // Otherwise only the listeners are cleared
            loadResult.loadable.loadListener = null
            (loadResult.loadable as? Showable)?.showListener = null
        }
    }

    /**
     * False for a missing fill or a loadable that is not Showable. Otherwise it returns the
     * adapter's own isReady() and logs that value.
     */
    private fun isWaterfallShowable(loadResult: LoadResult3?): Boolean {
        val showable = loadResult?.loadable as? Showable
        if (showable == null) {
            adTypeLogger.log(Level.DEBUG) { "isReady false for loadable null" }
            return false
        }
        val result = showable.isReady()
        adTypeLogger.log(Level.DEBUG) { "isReady = $result" }
        return result
    }

    // This function kicks into gear if our event monitor thinks an ad has disappeared without a proper callback.
    private fun recoverMissingClose(loadResult: LoadResult3) {
        // When both recovery toggles are on, the full dismissal wins. Track-only records a forced
        // close without changing state or notifying the publisher, and with neither toggle on the
        // detection is only logged.
        warn { "${adType.longName} (lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Detected missing close" }
        // STEP 1: Check our toggles to see how we should handle this "missing close"
        when {
            // If enabled, treat the ad as if the user finished it normally
            XMediatorToggles.isFullscreenCloseRecoveryBehavior -> handleDismissed(loadResult, true)
            // Otherwise, just update the tracking metrics
            XMediatorToggles.isFullscreenCloseRecoveryOnlyTrack -> impressionTracker?.trackClosed(true)
            else -> {}
        }
    }

    // This function handles a "missing show" scenario where the ad never actually appeared
    private fun recoverShowTimeout(loadResult: LoadResult3) {
        // Full behaviour reports the timeout as a show failure; the destroy toggle then decides
        // between a full release and a teardown that keeps the loadable alive. Track-only records
        // the error without notifying anyone, and with neither toggle on the detection is only
        // logged.
        warn { "${adType.longName} (lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Detected missing show" }
        // STEP 1: Check our toggles to see how we should handle this "missing show"
        when {
            // If enabled, report a show failure
            XMediatorToggles.isFullscreenShowTimeoutBehaviorEnabled -> handleShowFailure(
                loadResult,
                AdRepositoryDefaults.TIMEOUT_MISSING_SHOW,
                XMediatorToggles.isFullscreenShowTimeoutDestroyEnabled
            )
            // Otherwise, we just record the timeout in our metrics
            XMediatorToggles.isFullscreenShowTimeoutOnlyTrackEnabled -> impressionTracker?.apply {
                trackImpressionError(AdRepositoryDefaults.TIMEOUT_MISSING_SHOW)
            }

            else -> {}
        }
    }

    /**
     * The message is passed as a lambda, so the adTypeLogger decides whether to build it.
     */
    private fun logInfo(message: () -> String) {
        adTypeLogger.log(Level.INFO, message)
    }

    private fun warn(message: () -> String) {
        adTypeLogger.log(Level.WARN, message)
    }

    // Forwards the adapter show callbacks to the tracker and the publisher's listeners.
    inner class ShowListenerAdapter(
        private val loadResult: LoadResult3
    ) : AdapterShowListener {
        /**
         * showedTime is set only on the first onShowed, as the time elapsed since loadFinishTime,
         * so repeated callbacks keep the first value.
         */
        override fun onShowed() {
            logInfo { "(lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Received showListener#onShowed" }
            eventDetector?.detectEvent(FullscreenEventDetector.Event.SHOW)
            // STEP 1: Mark that the ad is officially on the screen for time tracking
            impressionTracker?.apply {
                if (showedTime == null) {
                    showedTime = clock.now() - loadFinishTime
                }
                userInteractionGuard.stop()
            }

            // STEP 2: Notify the main listener
            showListener?.onShowed()
            // Exactly one path reports the impression. With network SDK impression tracking off
            // for this network, onShowed reports it here with no impression info; with it on, the
            // report waits for onNetworkImpression.
            when (XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(loadResult.loadResult.networkName)) {
                false -> notifyImpression(loadResult.loadResult, null)
                true -> Unit
            }

        }

        /**
         * Every adapter show failure, including a blocked show, leads to a full release with
         * destroyNetwork true, so this ad cannot be shown again.
         */
        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            logInfo { "(lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Received showListener#onFailedToShow" }
            eventDetector?.detectEvent(FullscreenEventDetector.Event.FAIL_SHOW)
            // STEP 1: Translate the adapter error into a public XMediator error
            val showError = when (val error = adapterShowError) {
                is AdapterShowError.ShowFailed -> ShowError.ShowFailed(error.adapterCode, error.errorName)
                is AdapterShowError.Blocked -> ShowError.NoLongerAvailable
            }

            // STEP 2: Handle the failure and don't show this ad again
            handleShowFailure(loadResult, showError, true)
        }

        /**
         * The click is tracked before the publisher is told, and it does not change state.
         */
        override fun onClicked() {
            logInfo { "(lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Received showListener#onClicked" }
            eventDetector?.detectEvent(FullscreenEventDetector.Event.CLICK)
            // STEP 1: Tell the tracker that the user clicked
            impressionTracker?.trackClick()
            // STEP 2: Notify the publisher
            showListener?.onClicked()
        }

        /**
         * With a close gate present, dismissal is handed to the gate along with the first
         * successful instance, and handleDismissed runs only when the gate calls back. Without a
         * gate, dismissal runs at once.
         */
        override fun onDismissed() {
            eventDetector?.detectEvent(FullscreenEventDetector.Event.DISMISS)
            val closeDelayTracker = closeDelayTracker
            if (closeDelayTracker != null) {
                closeDelayTracker.onClose(loadResult.loadResult.firstSuccess) {
                    handleDismissed(loadResult, null)
                }
                return
            }
            handleDismissed(loadResult, null)
        }

        /**
         * Both overloads tell the detector an impression happened, whatever the toggle, but
         * trackImpressionInfo forwards it only when network SDK impression tracking is on.
         */
        override fun onNetworkImpression() {
            eventDetector?.detectEvent(FullscreenEventDetector.Event.IMPRESSION)
            trackImpressionInfo(null)
        }

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            eventDetector?.detectEvent(FullscreenEventDetector.Event.IMPRESSION)
            trackImpressionInfo(info)
        }

        /**
         * The log line is written for every network impression, including those that are not
         * forwarded.
         */
        private fun trackImpressionInfo(impressionInfo: AdapterImpressionInfo?) {
            logInfo {
                "(lid:${loadResult.loadResult.adLifecycle.lifecycleId}) Received showListener#onNetworkImpression - " +
                    loadResult.loadResult.summary()
            }

            if (XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(loadResult.loadResult.networkName)) {
                notifyImpression(loadResult.loadResult, impressionInfo)
            }
        }

        /**
         * The show id comes from the tracker when one exists and is otherwise a random UUID.
         * ImpressionData.from may give null, and then the publisher receives nothing and a warning
         * is logged instead. adSpace here is the controller's field set by show().
         */
        private fun notifyImpression(loadResult: InternalLoadResult, impressionInfo: AdapterImpressionInfo?) {
            closeDelayTracker?.onLifecycleEvent(TrackingEventType.Impression)
            // STEP 1: Register the impression and generate a unique ID for this show instance
            val showId = impressionTracker?.trackImpression(impressionInfo) ?: generateImpressionId(loadResult)
            // STEP 2: Build the ImpressionData object from our entities
            val impressionData = ImpressionData.from(
                showId,
                loadResult.withImpressionInfo(impressionInfo).toLoadResult(),
                loadResult.placementId,
                adSpace
            )

            warnMissingImpression(impressionData, loadResult)

            // STEP 3: Send it to the publisher
            impressionData?.let { showListener?.onImpression(it) }
        }

        /**
         * A fresh random id each call, so two impressions reported without a tracker get different
         * ids.
         */
        private fun generateImpressionId(loadResult: InternalLoadResult): String {
            val newId = UUID.randomUUID().toString()
            warn { "${loadResult.summary()} tracked its impression $newId without an adNotifier" }
            return newId
        }

        /**
         * Each of the three checks logs its own warning, so several missing objects produce
         * several lines.
         */
        private fun warnMissingImpression(impressionData: ImpressionData?, loadResult: InternalLoadResult) {
            impressionTracker ?: XMediatorLogger.warning(logCategory) {
                "($uuid) placementId: ${loadResult.placementId} adSpace: $adSpace -- AdNotifier is null"
            }
            impressionData ?: XMediatorLogger.warning(logCategory) {
                "($uuid) placementId: ${loadResult.placementId} adSpace: $adSpace -- impressionData is null"
            }
            showListener ?: XMediatorLogger.warning(logCategory) {
                "($uuid) placementId: ${loadResult.placementId} adSpace: $adSpace -- showListener is null"
            }
        }
    }

    // This class forwards reward events from the adapter to the publisher.
    private inner class RewardForwarder : RewardListener {
        /**
         * The reward goes to the close gate, the detector and the tracker before the publisher, so
         * they have seen it before the publisher's callback runs.
         */
        override fun onEarnReward() {
            logInfo { "Received rewardListener#onEarnReward" }
            closeDelayTracker?.onLifecycleEvent(TrackingEventType.EarnedReward)
            eventDetector?.detectEvent(FullscreenEventDetector.Event.EARN_REWARD)
            // STEP 1: Log the reward event to our metrics
            impressionTracker?.onEarnedReward()

            // STEP 2: Tell the publisher they've earned their reward!
            rewardListener?.onEarnedReward()
        }
    }

    // This class handles ad expiration events sent by the network adapter.
    private inner class ExpirationForwarder : AdapterExpirationListener {
        /**
         * Only the publisher is told; expiry changes neither state nor held resources, and the ad
         * stays loaded until destroy or a show attempt.
         */
        override fun onExpired(info: AdapterExpirationInfo) {
            logInfo { "Received expirationListener#onExpired" }
            // STEP 1: Notify the publisher that this specific ad is now dead
            expirationListener?.onExpired()
        }
    }
}
