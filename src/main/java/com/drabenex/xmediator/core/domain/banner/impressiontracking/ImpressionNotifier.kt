/*
 * Connects a banner's impression tracker to the ad lifecycle tracker and the app's impression
 * delegate. start picks either a network-callback tracker or a viewability tracker, based on the
 * load result's configuration, a toggle and the caller's flag, then starts it with handleResult as
 * the callback. A Success result builds ImpressionData from the lifecycle tracker's result and the
 * waterfall load result and passes it to the delegate. An Error result is logged and, when
 * enabled, reported as a show failure. onNetworkImpression stores the adapter info that
 * notifyImpression later passes to trackImpression, so it must run before a network-driven
 * success.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityTracker
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineScope

internal class ImpressionNotifier(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val coroutineScope: CoroutineScope,
    private val waterfallResultProvider: WaterfallResultProvider,
    private val adNotifier: AdLifecycleTracker,
    private val uuid: String,
    private val adTypeLogger: AdTypeLogger
) {

    var impressionDelegate: ImpressionDelegate? = null
    var activeTracker: ImpressionTracker? = null
    private var adapterInfo: AdapterImpressionInfo? = null
    var adSpace: String? = null
    private var isNetworkTracking = false
    /**
     * Created once per notifier and handed to every viewability tracker it starts, so the trackers
     * share the app foreground and background flow.
     */
    private val appVisibilityState = AppVisibilityState()

    fun notifyImpression() {
        // The instance id is set before each tracking call, so the lifecycle tracker reports under
        // the current adSpace.
        adNotifier.setAdInstanceId(adSpace)
        adNotifier.trackImpression(adapterInfo).also { result ->
            val waterfallResult = waterfallResultProvider.loadResult
            ImpressionData.from(
                result,
                waterfallResult.toLoadResult(),
                waterfallResult.placementId,
                adSpace,
            ).also {
                // The success line is logged even when ImpressionData.from returns null. In that
                // case the delegate is not called.
                log(Level.INFO) { successMessage() }
                it?.let { data ->
                    impressionDelegate?.notifyImpression(data)
                }
            }
        }
    }

    fun logError(result: ImpressionEvent.Error) {
        log(Level.WARN) { errorMessage(result) }
    }

    /**
     * Starts the impression tracker based on configuration.
     */
    fun start(bannerView: BannerVisibilityTracker, delegate: ImpressionDelegate, lid: String?, isNetworkTracking: Boolean) {
        this.impressionDelegate = delegate
        this.adSpace = lid
        this.isNetworkTracking = isNetworkTracking

        val loadResult = waterfallResultProvider.loadResult

        // The network tracker is used only when the caller asks for network tracking and either
        // the configuration or the network-specific toggle allows it. In every other case, the
        // viewability tracker is used.
        activeTracker = if ((loadResult.viewabilityConfiguration?.useNetworkCallback == true || XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(loadResult.networkName)) && isNetworkTracking) {
            NetworkImpressionTracker(
                coroutineScope,
                bannerView,
                uuid
            )
        } else {
            BannerViewabilityImpressionTracker(
                coroutineDispatchers,
                coroutineScope,
                bannerView,
                loadResult.viewabilityConfiguration
                    ?: ViewabilityConfiguration.DEFAULT,
                uuid,
                appVisibilityState,
            )
        }

        activeTracker?.startTracking(::handleResult)
    }

    /**
     * Mark impression as recorded from network callback.
     */
    fun onNetworkImpression(info: AdapterImpressionInfo?) {
        this.adapterInfo = info
        log(Level.INFO) { recordedMessage() }
        // Does nothing when start has not yet created a tracker.
        activeTracker?.recordNetworkImpression()
    }

    private fun handleResult(impressionResult: ImpressionEvent) {
        when (impressionResult) {
            ImpressionEvent.Success -> {
                notifyImpression()
            }

            is ImpressionEvent.Error -> {
                logError(impressionResult)
                // With the toggle off, errors are only logged and nothing is sent to the lifecycle
                // tracker.
                if (XMediatorToggles.bannerImpressionErrorEnabled) {
                    adNotifier.setAdInstanceId(adSpace)
                    adNotifier.trackImpressionError(ShowError.ShowFailed(impressionResult.code))
                }
            }
        }
    }

    private fun log(level: Level, messageFactory: () -> String) = adTypeLogger.log(level) { prefixedLogMessage(messageFactory) }

    private fun prefixedLogMessage(messageFactory: () -> String) =
        "($uuid) ImpressionNotifier: ${messageFactory()}"

    private fun successMessage() =
        "Impression result success. ${waterfallResultProvider.loadResult.describeNetwork()}"

    private fun recordedMessage() =
        "Network recorded impression. ${waterfallResultProvider.loadResult.describeNetwork()}"

    private fun errorMessage(result: ImpressionEvent.Error) =
        "(lid:${waterfallResultProvider.loadResult.adLifecycle.lifecycleId}) Impression result error: ${waterfallResultProvider.loadResult.describeNetwork()} code=${result.code}, message=${result.message}"

}
