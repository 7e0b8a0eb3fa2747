/*
 * Wraps one loaded banner result, binding the adapter's load and show listeners, reporting
 * lifecycle events through adNotifier and passing impressions to the banner's listener.
 * Construction may attach an auto-refresh load listener, start is called once the ad is loaded,
 * and destroy tears everything down. start picks one of three impression paths: an impression
 * notifier, the network's own callback, or a viewability tracker. The impressionNotifier and
 * adSpace fields are shared by these paths, and stopImpressionTracking resets them before a new
 * path begins.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.useNetworkCallback
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.banner.BannerLoadListener
import com.drabenex.xmediator.core.domain.banner.BannerShowListener
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.banner.banner
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityTracker
import com.drabenex.xmediator.core.domain.banner.impressiontracking.DefaultImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifier
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifierFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifierProvider
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionEvent
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.WaterfallResultProvider
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTracker
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallInstanceFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifierListener

internal class BannerAd(
    /**
     * The banner object reference that the ad is linked to.
     */
    internal val banner: Banner,
    internal var adapter: BannerAdapter,
    private val viewable: BannerVisibilityTracker?,
    private val loadResult: InternalLoadResult,
    private val adTypeLogger: AdTypeLogger,
    adNotifierProvider: AdLifecycleTrackerFactory,
    notifierService: LoadResultNotifier,
    impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
    private val impressionNotifierFactory: ImpressionNotifierProvider = ImpressionNotifierFactory(adTypeLogger),
    adLifecycleFactory: WaterfallInstanceFactory,
    internalLoadResultFactory: WaterfallResultBuilder,
) {
    /**
     * There is no own storage here; reads and writes go straight to the banner, so a listener set
     * here replaces banner.listener.
     */
    var listener: Banner.Listener?
        get() = banner.listener
        set(value) {
            banner.listener = value
        }

    /**
     * The tracker is keyed by the banner's uuid and is used only on the viewability path.
     */
    private val impressionTracker = impressionTrackerFactory.createTracker(banner.uuid)
    internal val adNotifier = adNotifierProvider.createTracker(WaterfallResultProvider(loadResult), null)
    internal var impressionNotifier: ImpressionNotifier? = null

    var isReady = false
        private set
    /**
     * The setter pushes the value into any current notifier before storing it, so an active
     * notifier follows ad space changes; with no notifier, only the field changes.
     */
    var adSpace: String? = null
        set(value) {
            impressionNotifier?.adSpace = value
            field = value
        }

    /**
     * A BannerLoadListener is attached only when auto-refresh applies: when the toggle is on, this
     * follows the ad configuration, otherwise it follows the per-network toggle. destroy checks
     * the same condition to decide whether the adapter may be kept.
     */
    init {
        if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            if (loadResult.adConfiguration.autoRefresh == AutoRefresh.Enabled) {
                adapter.loadListener = BannerLoadListener(
                    banner,
                    adapter,
                    loadResult,
                    adTypeLogger,
                    notifierService,
                    adLifecycleFactory,
                    internalLoadResultFactory
                )
            }
        } else {
            val networkName = loadResult.networkName
            if (XMediatorToggles.autorefreshNetworkSdkEnabled(networkName)) {
                adapter.loadListener = BannerLoadListener(
                    banner,
                    adapter,
                    loadResult,
                    adTypeLogger,
                    notifierService,
                    adLifecycleFactory,
                    internalLoadResultFactory
                )
            }
        }
    }

    /**
     * The listener is read at each callback, not captured, so replacing the banner's listener
     * later still routes impressions to the new one.
     */
    private val impressionNotifierListener = object : ImpressionNotifierListener {
        override fun notifyImpression(data: ImpressionData) {
            this@BannerAd.listener?.onImpression(data)
        }
    }

    /**
     * Every step uses a safe call, so it can run with nothing active. Each tracking path calls it
     * first, so at most one notifier stays live.
     */
    fun stopImpressionTracking() {
        impressionTracker?.stop()
        impressionNotifier?.apply {
            impressionDelegate = null
            activeTracker?.stopTracking()
            activeTracker = null
        }
        impressionNotifier = null
    }

    /**
     * The notifier is stored even when viewable is null, so waitingToFinish can still inspect it;
     * it is just never started in that case.
     */
    private fun startImpressionNotifier(lifecycleTracker: AdLifecycleTracker) {
        stopImpressionTracking()
        val notifier = impressionNotifierFactory.createNotifier(banner.uuid, loadResult, lifecycleTracker)
        impressionNotifier = notifier
        if (viewable == null) {
            XMediatorLogger.warning(Category.banner) { "Viewable is null" }
            return
        }
        // On this path the ad space is read from the banner only here, after the previous notifier
        // has been cleared.
        adSpace = banner.adSpace
        impressionNotifier?.start(viewable, impressionNotifierListener, adSpace, adapter.networkImpressionAware)
    }

    /**
     * The impression is tracked and its id obtained before ImpressionData is built; if from
     * returns null, the listener is skipped, but the impression has already been recorded.
     */
    private fun notifyImpression(result: InternalLoadResult) {
        adTypeLogger.log(Level.INFO) {
            "(lid:${result.adLifecycle.lifecycleId}) Banner Impression - ${result.describeNetwork()} - AdSpace: $adSpace"
        }
        adNotifier.setAdInstanceId(adSpace)
        val impressionId = adNotifier.trackImpression(null)
        val data = ImpressionData.from(impressionId, result.toLoadResult(), result.placementId, adSpace)
        if (data != null) {
            listener?.onImpression(data)
        }
    }

    private fun startViewabilityTracking() {
        XMediatorLogger.debug(Category.banner) { "Banner viewability enabled" }
        stopImpressionTracking()
        // A missing per-result configuration falls back to ViewabilityConfiguration.DEFAULT
        // instead of skipping tracking.
        val configuration = loadResult.viewabilityConfiguration ?: run {
            XMediatorLogger.warning(Category.banner) { "Banner viewability config is null, using default." }
            ViewabilityConfiguration.DEFAULT
        }
        if (viewable == null) {
            XMediatorLogger.warning(Category.banner) { "Viewable is null" }
            return
        }
        // On success, the impression is reported first and then onNetworkImpression fires. On
        // error, it is always logged, but it is only reported as ShowFailed with the tracker's
        // code when bannerImpressionErrorEnabled is on.
        impressionTracker?.startTracking(viewable, configuration) { impressionResult ->
            when (impressionResult) {
                ImpressionEvent.Success -> {
                    adTypeLogger.log(Level.INFO) { "Impression result success." }
                    notifyImpression(loadResult)
                    listener?.onNetworkImpression(loadResult.toLoadResult())
                }
                is ImpressionEvent.Error -> {
                    adTypeLogger.log(Level.WARN) {
                        "(lid:${loadResult.adLifecycle.lifecycleId}) Impression result error: code=${impressionResult.code}, message=${impressionResult.message}"
                    }
                    if (XMediatorToggles.bannerImpressionErrorEnabled) {
                        adNotifier.setAdInstanceId(adSpace)
                        adNotifier.trackImpressionError(ShowError.ShowFailed(impressionResult.code))
                    }
                }
            }
        }
    }

    /**
     * The steps run in a fixed order: mark ready, notify onLoaded, attach the show listener and
     * record show started, and only then choose the impression path.
     */
    fun start(perceivedLoad: Long?) {
        isReady = true
        listener?.onLoaded(loadResult.toLoadResult())
        adapter.showListener = BannerShowListener(banner, this, loadResult, adTypeLogger)
        adNotifier.trackShowStarted(perceivedLoad)
        // In this mode the notifier handles impressions and the ad space is not copied from the
        // banner here. startImpressionNotifier sets the ad space itself.
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            startImpressionNotifier(adNotifier)
            return
        }
        // This is set before the network-callback check, so both of the remaining paths carry the
        // banner's ad space.
        adSpace = banner.adSpace
        // The network reports the impression itself, so no viewability tracking is needed
        if (useNetworkCallback(loadResult) && adapter.networkImpressionAware) {
            return
        }
        startViewabilityTracking()
    }

    /**
     * This is true only on the notifier path while its tracker is active; with no notifier or
     * tracker, it is false.
     */
    fun waitingToFinish(): Boolean = impressionNotifier?.activeTracker?.isActive ?: false

    /**
     * Use this method to destroy the ad and release all the system resources that are associated
     * with it.
     *
     * Within the method, we stop the impression tracker, null the internal listeners and destroy
     * the ad adapter unless it is reused.
     */
    fun destroy(reuseAdapter: Boolean = false) {
        // The listeners are cleared first so adapter callbacks no longer reach this object during
        // teardown, and then the close is recorded.
        adapter.showListener = null
        adapter.loadListener = null
        adNotifier.trackClosed(null)
        if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            // For example, if auto-refresh is enabled and reuseAdapter is true, the adapter is
            // kept; every other combination destroys it.
            if (loadResult.adConfiguration.autoRefresh != AutoRefresh.Enabled ||
                reuseAdapter.not()
            ) {
                adapter.destroy()
            }
        } else {
            val networkName = loadResult.networkName
            if (XMediatorToggles.autorefreshNetworkSdkEnabled(networkName).not() ||
                reuseAdapter.not()
            ) {
                adapter.destroy()
            }
        }
        // Impression tracking stops last, after the adapter has been handled.
        stopImpressionTracking()
    }
}
