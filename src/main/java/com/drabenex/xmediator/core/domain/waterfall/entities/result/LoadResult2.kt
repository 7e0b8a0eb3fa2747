/*
 * Represents the result of loading one waterfall instance. Success keeps the loaded adapter with
 * its load info and mapping, and Failure keeps the adapter error. Both keep the latency and
 * resolution info. Only Success can be turned into an InstanceOutcome.Success.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import kotlin.time.Duration.Companion.milliseconds

internal sealed class LoadResult2 {

    data class Success(
        val latency: Duration2,
        val adapter: Loadable,
        val adapterLoadInfo: AdapterLoadInfo,
        val resolutionInfo: WaterfallInstanceResolutionInfo,
        val mapping: InstanceInitializationInfo,
    ) : LoadResult2() {

        /**
         * Builds the outcome from the resolution info and the load info. The eCPM goes through
         * EcpmOverride, so a reported_ecpm in the load extras can replace the configured value.
         */
        fun toOutcome(): InstanceOutcome.Success {
            return InstanceOutcome.Success(
                information = resolutionInfo.toInstanceInformation(),
                latency = latency.value.milliseconds,
                subNetwork = adapterLoadInfo.subNetwork,
                creativeId = adapterLoadInfo.creativeId,
                ecpm = EcpmOverride.resolveEcpm(
                    loadInfo = adapterLoadInfo,
                    originalEcpm = resolutionInfo.adapterConfiguration.ecpm,
                    adapterName = resolutionInfo.adapterConfiguration.name
                ),
                mapping = mapping
            )
        }
    }

    data class Failure(
        val latency: Duration2,
        val adapterLoadError: AdapterLoadError,
        val resolutionInfo: WaterfallInstanceResolutionInfo,
    ) : LoadResult2()
}
