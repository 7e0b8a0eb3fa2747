/*
 * Passes adapter show callbacks for one loaded native ad on to the lifecycle tracker and the
 * public Native.Listener. Impressions and clicks are logged, tracked and forwarded, while the
 * show, dismiss and show-failure callbacks do nothing.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

internal class NativeShowListener(
    val loadResult: InternalLoadResult,
    val adNotifier: AdLifecycleTracker,
    val nativeAdapter: NativeAdapter,
    private val adTypeLogger: AdTypeLogger
) : AdapterShowListener {
    private val coroutineDispatchers = CoroutineDispatchers()
    /**
     * Sent as the impression's adSpace, separate from loadResult.placementId; it stays null unless
     * the caller sets it.
     */
    var placementId: String? = null
    var showListener: Native.Listener? = null

    /**
     * Becomes true on the first network impression and is never reset here.
     */
    var impressionReported = false
    override fun onShowed() {
        // No-op
    }

    override fun onNetworkImpression() {
        // The variant without info follows the same path with null info.
        onInternalNetworkImpression(null)
    }

    override fun onNetworkImpression(info: AdapterImpressionInfo) {
        onInternalNetworkImpression(info)
    }

    private fun onInternalNetworkImpression(info: AdapterImpressionInfo?) {
        adTypeLogger.log(Level.INFO) { networkImpressionMessage() }
        impressionReported = true
        // trackImpression returns the impression id used to build ImpressionData, and the load
        // result takes in the adapter's impression info first. If ImpressionData.from yields null,
        // the impression is still tracked but the listener gets no onImpression.
        adNotifier.trackImpression(info).also { impression ->

            ImpressionData.from(
                impressionId = impression,
                loadResult = loadResult.withImpressionInfo(info).toLoadResult(),
                placementId = loadResult.placementId,
                adSpace = placementId
            )?.also { impressionData ->
                showListener?.onImpression(impressionData)
            }
        }
    }

    override fun onClicked() {
        adTypeLogger.log(Level.INFO) { clickedMessage() }
        // Tracking comes before forwarding, so the click is recorded even when no showListener is
        // set.
        adNotifier.trackClick()
        showListener?.onClicked()
    }

    override fun onDismissed() {
        // no-op
    }

    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        // No-op
    }

    private fun networkImpressionMessage() = "(lid:${loadResult.adLifecycle.lifecycleId}) Received showListener#onNetworkImpression - ${loadResult.describeNetwork()}"

    private fun clickedMessage(): String = "(lid:${loadResult.adLifecycle.lifecycleId}) Received showListener#onClicked"
}
