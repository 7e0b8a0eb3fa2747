/*
 * Pairs an adapter's waterfall configuration with its optional origin and converts the pair into
 * InternalInstanceInformation. Every field comes from the configuration except origin, which comes
 * from this object and may be null.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceWaterfallOrigin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation

/**
 * As a data class, two infos are equal when both the configuration and the origin are equal.
 */
internal data class WaterfallInstanceResolutionInfo(
    val adapterConfiguration: WaterfallAdapterConfiguration,
    val origin: InstanceWaterfallOrigin?,
) {
    /**
     * Maps the configuration fields onto instance information.
     */
    fun toInstanceInformation(): InternalInstanceInformation {
        return InternalInstanceInformation(
            id = adapterConfiguration.id,
            name = adapterConfiguration.name,
            classname = adapterConfiguration.classname,
            mediationKey = adapterConfiguration.mediationKey,
            reportSubNetwork = adapterConfiguration.reportSubNetwork,
            ecpm = adapterConfiguration.ecpm,
            notifyParams = adapterConfiguration.notifyParams,
            origin = origin,
            priority = adapterConfiguration.priority
        )
    }
}
