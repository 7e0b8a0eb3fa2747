/*
 * Passes show events from a network adapter for one loaded banner on to the publisher's
 * Banner.listener, logging each one and recording clicks and impressions through the BannerAd's
 * adNotifier. Both network-impression overloads lead to handleNetworkImpression. When a toggle is
 * on, it hands the event to the banner's impression notifier. Otherwise it reports the network
 * impression itself and, when useNetworkCallback allows it, fires an impression callback built
 * from the notifier's tracking data. Show failures are ignored. Listener calls are null-safe, so
 * events still log and track when no listener is set.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.useNetworkCallback
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.banner.BannerAd

internal class BannerShowListener(
    private val banner: Banner,
    private val bannerAd: BannerAd,
    private val loadResult: InternalLoadResult,
    private val adTypeLogger: AdTypeLogger
) : AdapterShowListener {

    override fun onClicked() {
        adTypeLogger.log(Level.INFO, ::clickedMessage)
        bannerAd.adNotifier.trackClick()
        banner.listener?.onClicked()
    }

    override fun onDismissed() {
        adTypeLogger.log(Level.DEBUG, ::dismissedMessage)
        banner.listener?.onDismissed()
    }

    override fun onFailedToShow(adapterShowError: AdapterShowError) = Unit

    override fun onNetworkImpression() {
        handleNetworkImpression(null)
    }

    override fun onNetworkImpression(info: AdapterImpressionInfo) {
        handleNetworkImpression(info)
    }

    override fun onShowed() {
        adTypeLogger.log(Level.DEBUG, ::showedMessage)
        banner.listener?.onShowed()
    }

    private fun notifyImpression(loadResult: LoadResult, info: AdapterImpressionInfo?) {
        adTypeLogger.log(Level.INFO) { impressionMessage(loadResult) }
        // The ad space is given to the notifier as instance id before the impression is tracked on
        // that same notifier.
        bannerAd.adNotifier.setAdInstanceId(banner.adSpace)
        val logData = bannerAd.adNotifier.trackImpression(info)
        val impressionData = ImpressionData.from(logData, loadResult, this.loadResult.placementId, banner.adSpace)
        // ImpressionData.from can return null; then onImpression is skipped, although the
        // impression has already been tracked above.
        impressionData?.let { banner.listener?.onImpression(it) }
    }

    private fun handleNetworkImpression(info: AdapterImpressionInfo?) {
        // With the toggle on, impression tracking is handed to the banner's impression notifier
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            bannerAd.impressionNotifier?.onNetworkImpression(info)
        } else {
            adTypeLogger.log(Level.INFO, ::networkImpressionMessage)

            // The impression info, which is null for the no-argument overload, is folded into the
            // stored load result before it is converted to the public LoadResult. This way the
            // listener and notifyImpression receive the same data.
            val internalLoadResult = this.loadResult.withImpressionInfo(info)
            val publicLoadResult = internalLoadResult.toLoadResult()

            banner.listener?.onNetworkImpression(publicLoadResult)
            // The name loadResult here means the constructor's InternalLoadResult property, not
            // publicLoadResult, because this function declares no local of that name.
            if (useNetworkCallback(loadResult)) {
                notifyImpression(publicLoadResult, info)
            }
        }
    }

    private fun clickedMessage() = "(lid:" + this.loadResult.adLifecycle.lifecycleId + ") Received showListener#onClicked"
    private fun showedMessage() = "Received showListener#onShowed"
    private fun dismissedMessage() = "Received showListener#onDismissed"
    private fun networkImpressionMessage() = "(lid:" + this.loadResult.adLifecycle.lifecycleId + ") Received showListener#onNetworkImpression - " + this.loadResult.describeNetwork()
    private fun impressionMessage(loadResult: LoadResult): String {
        // Only the first successful instance is described; if no instance succeeded, the mediation
        // and network text is left out.
        val fromData = loadResult.instances.filterIsInstance<InstanceResult.Success>().firstOrNull()?.let { "Mediation: ${it.mappingName} - Network: ${it.network}" } ?: ""
        return "(lid:" + loadResult.lifecycleId + ") Banner Impression - " + fromData + " - AdSpace: " + this.banner.adSpace
    }
}
