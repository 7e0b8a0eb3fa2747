/*
 * Pairs a waterfall instance's resolution info with its InstanceValue so that the pairs can be
 * sorted.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo

internal data class CacheableConfiguration(
    val resolutionInfo: WaterfallInstanceResolutionInfo,
    val instanceValue: InstanceValue
) : Comparable<CacheableConfiguration> {

    override fun compareTo(other: CacheableConfiguration): Int {

        // takeIf turns a tie on InstanceValue into null, so the elvis breaks the tie by adapter
        // configuration id.
        return instanceValue.compareTo(other.instanceValue).takeIf { it != 0 }

            ?: resolutionInfo.adapterConfiguration.id.compareTo(other.resolutionInfo.adapterConfiguration.id)
    }
}
