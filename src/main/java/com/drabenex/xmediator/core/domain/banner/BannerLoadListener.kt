/*
 * Handles adapter callbacks for a network-side refresh of a banner that already loaded. Both
 * callbacks look up the first success in the original result. If there is none, they log an error
 * and stop. Otherwise they build a one-instance result from that success and report it to the
 * LoadResultNotifier. A load then goes to banner.refreshBannerByNetwork, and a failure goes to the
 * banner's listener.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.waterfall.WaterfallInstanceFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.entities.result.EcpmOverride
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Receives the results of a network-side autorefresh of an already loaded banner.
 */
internal class BannerLoadListener(
    private val banner: Banner,
    private val adapter: BannerAdapter,
    private val loadResult: InternalLoadResult,
    private val adTypeLogger: AdTypeLogger,
    private val notifierService: LoadResultNotifier,
    private val lifecycleFactory: WaterfallInstanceFactory,
    private val internalLoadResultFactory: WaterfallResultBuilder,
) : LoadableListener {

    override fun onLoaded(info: AdapterLoadInfo) {
        val success = loadResult.findFirstSuccess()
        if (success == null) {
            adTypeLogger.log(Level.ERROR) { noPreviousSuccessLoadedMessage() }
            return
        }
        adTypeLogger.log(Level.INFO) { succeededMessage() }

        // Instance data, latency and mapping come from the earlier success. Only subNetwork and
        // creativeId come from this callback.
        val instance = success.information
        val ecpm = instance.ecpm
        val name = instance.name
        val subNetwork = info.subNetwork
        val creativeId = info.creativeId
        // The eCPM is not copied directly: EcpmOverride.resolveEcpm chooses it from the callback
        // info, the earlier eCPM and the instance name.
        val newEcpm = EcpmOverride.resolveEcpm(info, ecpm, name)

        val newLoadResult = resultWith(
            InstanceOutcome.Success(
                information = instance,
                latency = success.latency,
                subNetwork = subNetwork,
                creativeId = creativeId,
                ecpm = newEcpm,
                mapping = success.mapping,
            ),
        )
        // Tracking receives the new result before the banner is given the adapter and result.
        notifierService.notifyLoadResult(newLoadResult)

        banner.refreshBannerByNetwork(adapter, newLoadResult)
    }

    override fun onLoaded(s: String) {
        // Wraps the bare string in AdapterLoadInfo, so both overloads share one path.
        onLoaded(AdapterLoadInfo(s))
    }

    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
        val success = loadResult.findFirstSuccess()
        if (success == null) {
            adTypeLogger.log(Level.ERROR) { noPreviousSuccessFailedMessage() }
            return
        }
        adTypeLogger.log(Level.INFO) { failureDetailsMessage(adapterLoadError) }

        // The failure reuses the earlier success's instance and latency and leaves responseLatency
        // null. The adapter error is stored only after going through AdapterLoadErrorMapper.
        val newLoadResult = resultWith(
            InstanceOutcome.Failure(
                information = success.information,
                latency = success.latency,
                error = AdapterLoadErrorMapper.map(adapterLoadError),
                responseLatency = null,
            ),
        )

        notifierService.notifyLoadResult(newLoadResult)

        // The listener is optional and is always told NoFill, whatever the adapter error was. The
        // real code and message appear only in the log and the notified result.
        banner.listener?.onFailedToLoad(LoadError.NoFill, newLoadResult.toLoadResult())
    }

    private fun resultWith(outcome: InstanceOutcome.TimedOutcome): InternalLoadResult {
        // Keeps every other field of the original result but gives it a new id, a lifecycle from
        // the next instance for this placement, and a single outcome. An original with three
        // instance outcomes becomes one holding just the new outcome.
        return loadResult.copy(
            id = internalLoadResultFactory.uuidGenerator.generate(),
            instances = listOf(outcome),
            adLifecycle = lifecycleFactory.nextInstance(banner.placementId),
        )
    }

    companion object {

        private fun noPreviousSuccessFailedMessage(): String =
            "Network autorefresh failed. Previous success was null!"

        private fun failureDetailsMessage(adapterLoadError: AdapterLoadError): String =
            "Network autorefresh failed. Error: code=${adapterLoadError.code}, message=${adapterLoadError.message}"

        private fun noPreviousSuccessLoadedMessage(): String =
            "Network autorefresh failed. Previous success was null!"

        private fun succeededMessage(): String =
            "Network autorefresh succeeded."
    }
}
