/*
 * Wraps one native-ad placement. load() and show() only launch coroutines on a main-dispatcher
 * scope, and the shared SemaphoreExecutor then runs their blocks one at a time. A successful load
 * builds a fresh NativeAd, which AutorefreshListener adopts as the current ad, destroying the
 * previous one. A show moves the shared viewable container into the caller's ViewGroup and renders
 * the current ad there. The first successful show passes its refresh time to NativeEnvironment,
 * which later sends refreshed ads back through shouldPresentAd. Every event reaches the caller
 * only while `listener` is set.
 */
package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.ExclusiveRunner
import com.drabenex.xmediator.core.domain.SemaphoreExecutor
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.core.BackoffScheduler
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.ResumableTimer
import com.drabenex.xmediator.core.domain.native_.AdLoadRequest
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.domain.native_.NativeAdPresenter
import com.drabenex.xmediator.core.domain.native_.NativeEnvironment
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.domain.native_.NativeShowConfiguration
import com.drabenex.xmediator.core.domain.native_.NativeShowErrorMapper
import com.drabenex.xmediator.core.domain.native_.NativeShowSuccess
import com.drabenex.xmediator.core.domain.native_.NativeViewableHolder
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.domain.tracking.adopportunity.LoadedAdObjectTrackerFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Public native ad of one placement: loads and shows one ad at a time, then keeps it refreshed in the container. */
class Native internal constructor(
    private val adLoadRequest: AdLoadRequest,
    private val environment: NativeEnvironment,
    private val viewableHolder: NativeViewableHolder,
    dispatchers: CoroutineDispatchers,
) {
    /**
     * Every callback goes through `listener?.`, so events that happen while it is null are
     * dropped, not queued.
     */
    var listener: Listener? = null
    internal val logger = adLoadRequest.adTypeLogger
    /**
     * showInto renders in whatever context this flow holds at call time; it starts out as the main
     * dispatcher.
     */
    internal val contextHolder = ContextHolder(dispatchers.main)
    /**
     * Assigned by the first showInto that finds a current ad. onShowSuccess and schedule read it,
     * so calling either before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var adHolder: AdHolder
    /**
     * Records the refresh time taken from the show that started autorefresh.
     */
    internal var autoRefresh: AutoRefreshTime? = null
    internal val autoRefresher = AutorefreshListener()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later load and show
     * calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)
    /** Load, show and autorefresh blocks run one at a time, in call order. */
    private val executor: ExclusiveRunner = SemaphoreExecutor()
    /**
     * Set once by the first successful show and never reset, so autorefresh is scheduled at most
     * once per instance.
     */
    private var shown = false

    init {
        // Registered at construction so that every ad the environment refreshes comes back through
        // AutorefreshListener.shouldPresentAd.
        environment.presentationHandler = autoRefresher
    }

    fun load() {
        logger.log(Level.INFO) { "Called Native#load()" }
        // Returns at once. The load block runs later on the main scope, waiting behind any running
        // load, show or autorefresh block.
        scope.launch { executor.runExclusive("load", loadBlock(this@Native)) }
    }

    /**
     * False when nothing has loaded yet or the current ad is not ready; true only when the current
     * ad reports ready.
     */
    fun isReady(): Boolean = autoRefresher.currentAd?.isReady == true

    fun show(container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String?) {
        logger.log(Level.INFO) { "Called Native#show()" }
        // `!shown` is captured when show is called, not when it runs. Two shows queued before the
        // first finishes both pass true; showInto re-checks `shown`, so only one of them starts
        // autorefresh.
        val block = showBlock(this, container, configuration, adSpace, !shown)
        scope.launch { executor.runExclusive("show", block) }
    }

    /**
     * Every call creates a new NativeAd with a random id. A successful load replaces the current
     * ad, even one already on screen, and the setter destroys the old one.
     */
    internal suspend fun performLoad() {
        val ad = NativeAd(
            UUID.randomUUID().toString(),
            adLoadRequest.placementId,
            adLoadRequest.adTypeLogger,
            adLoadRequest.adNotifierProvider,
            adLoadRequest.adProviderService
        )
        when (val result = ad.load()) {
            is Either.Success -> {
                autoRefresher.currentAd = ad
                // The waterfall result is converted to the public LoadResult before it reaches the
                // listener.
                listener?.onLoaded(result.value.loadResult.toLoadResult())
            }
            is Either.Error -> when (val error = result.error) {
                // Only NoFill passes a load result with its error. AppDisabled, PlacementDisabled
                // and RequestError pass null; RequestError wraps its HTTP error in RequestFailed.
                WaterfallResult.AppDisabled -> listener?.onFailedToLoad(LoadError.AppDisabled, null)
                WaterfallResult.PlacementDisabled -> listener?.onFailedToLoad(LoadError.PlacementDisabled, null)
                is WaterfallResult.NoFill -> listener?.onFailedToLoad(LoadError.NoFill, error.loadResult.toLoadResult())
                is WaterfallResult.RequestError -> listener?.onFailedToLoad(LoadError.RequestFailed(error.httpError), null)
            }
        }
    }

    internal suspend fun showInto(
        group: ViewGroup,
        configuration: NativeRenderConfiguration,
        adSpace: String?,
        firstShow: Boolean,
    ) = withContext(contextHolder.contextFlow.value) {
        // Renders whatever ad is current when the block runs, which may be newer than the one
        // current when show was called.
        val ad = autoRefresher.currentAd
        if (ad == null) {
            // Reported as NotRequested when no load has succeeded yet; nothing is attached to the
            // group.
            listener?.onFailedToShow(ShowError.NotRequested)
            return@withContext
        }
        // The ad is rendered inside the visibility view, which moves into the group given last.
        val container = viewableHolder.bannerViewable
        (container.parent as? ViewGroup)?.removeView(container)
        // Old content is cleared before the container is attached, so at most one rendered ad is
        // ever inside it.
        container.removeAllViews()
        // The container fills the group the caller gave.
        group.addView(container, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Replaced on every show with an ad, so autorefresh uses the configuration and ad space of
        // the latest show.
        adHolder = AdHolder(container, configuration, adSpace)
        // The listener is handed to the ad too, so ad events reach the caller directly from the
        // ad.
        when (val result = ad.show(container, configuration, adSpace, listener)) {
            is Either.Error -> listener?.onFailedToShow(NativeShowErrorMapper.toShowError(result.error))
            is Either.Success -> {
                listener?.onShowed()
                // Only the first successful show starts the autorefresh; later shows keep the running one.
                if (firstShow && !shown) {
                    shown = true
                    onShowSuccess(result.value)
                }
            }
        }
    }

    /**
     * A newly rendered ad schedules the next refresh with its own refresh time.
     */
    internal fun onShowSuccess(showSuccess: NativeShowSuccess) {
        // The refresh time comes from the shown ad's own configuration.
        val refresh = showSuccess.result.adConfiguration.autoRefreshTime
        autoRefresh = refresh
        // schedule is called only when the NativeShowSuccess reports a first show, which is
        // separate from the firstShow flag checked in showInto.
        if (showSuccess.firstShow) autoRefresher.schedule(refresh, adHolder.adSpace)
    }

    internal class ContextHolder(context: CoroutineContext) {
        /**
         * A StateFlow, so a later change to the context applies to every show that runs after it.
         */
        val contextFlow = MutableStateFlow(context)
    }

    /**
     * Captures where and how the most recent show rendered, for autorefresh to reuse.
     */
    internal class AdHolder(val container: ViewGroup, val configuration: NativeRenderConfiguration, val adSpace: String?)

    /**
     * Presents the ads the environment refreshes, and owns the current ad: a replaced ad is destroyed.
     */
    internal inner class AutorefreshListener : NativeAdPresenter {
        var currentAd: NativeAd? = null
            set(value) {
                // Assigning the same ad again keeps it alive. Assigning a different ad, or null,
                // destroys the previous one first.
                if (field !== value) field?.destroy()
                field = value
            }
        private var show: NativeShowConfiguration? = null

        fun schedule(autoRefresh: AutoRefreshTime, adSpace: String?) {
            // Stores the latest show's configuration with the given ad space; later refreshed ads
            // are presented with it.
            show = NativeShowConfiguration(adHolder.configuration, adSpace)
            // Autorefresh is tied to viewableHolder.viewable, the visibility view shared by every
            // show.
            environment.configureAutorefresh(autoRefresh, viewableHolder.viewable)
        }

        override suspend fun shouldPresentAd(nativeAd: NativeAd) {
            // Refreshed ads are ignored until schedule has run, since without a stored
            // configuration there is nowhere to present them.
            val show = show ?: return
            // Goes through the same exclusive runner, so a refreshed ad waits behind pending load
            // and show blocks instead of rendering while they run.
            executor.runExclusive("autorefresh", showAutorefreshBlock(this@Native, nativeAd, show, this))
        }
    }

    /**
     * One listener receives both load and show callbacks.
     */
    interface Listener : LoadListener, ShowListener

    /**
     * create always requests STANDARD; COMPACT is not used by the code here.
     */
    enum class Size { COMPACT, STANDARD }

    companion object {
        /**
         * @throws IllegalStateException if XMediator has not been initialized
         */
        @JvmStatic
        fun create(placementId: String): Native {
            // Checked first, because every dependency below comes from DependencyContainer, which
            // needs the app key.
            if (!DependencyContainer.hasAppKey()) {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }
            // This short id ties together the logger, the trackers and the retry timer of one
            // Native instance.
            val uuid = UUID.randomUUID().short()
            val adTypeLogger = AdTypeLogger(AdType.NATIVE, uuid, placementId)
            // Built like the fullscreen ads' trackers in DependencyContainer.createFullscreenAd.
            val adNotifierProvider = AdLifecycleTrackerFactory(
                DependencyContainer.createAdEventTracker(placementId, AdType.NATIVE, uuid),
                DependencyContainer.getTimeProvider(),
                DependencyContainer.adEventsTracker,
                LoadedAdObjectTrackerFactory(uuid, placementId, AdType.NATIVE, DependencyContainer.adOpportunityResolver)
            )
            val adLoadRequest = AdLoadRequest(
                placementId,
                adTypeLogger,
                adNotifierProvider,
                DependencyContainer.adProviderFactory.create(AdTypeKey.NativeKey(Size.STANDARD), placementId),
                UuidGenerator()
            )
            val environment = NativeEnvironment(
                adLoadRequest,
                DefaultRefreshTimerFactory(),
                BackoffScheduler(InitRepository.defaultRetryPolicy, ResumableTimer(taskName = "Native-Retry", uuid = uuid)),
                adTypeLogger,
                XMediatorToggles.isNativeAdsForceRefreshOnPresentEnabled
            )
            return Native(
                adLoadRequest,
                environment,
                NativeViewableHolder(DependencyContainer.requireApplication()),
                DependencyContainer.dispatchers
            )
        }
    }
}
