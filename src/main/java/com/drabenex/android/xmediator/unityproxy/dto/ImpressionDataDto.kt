/*
 * Gives impression details to the bridge as a plain DTO, built field by field from the core's
 * ImpressionData.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ImpressionData

class ImpressionDataDto(
    val impressionId: String,
    val placementId: String,
    val adSpace: String?,
    val waterfallId: String,
    val lifecycleId: String,
    val networkName: String,
    val subNetworkName: String?,
    val creativeId: String?,
    val revenue: Double,
) {
    companion object {
        /**
         * The constructor arguments are positional, so their order must match the DTO's parameter
         * list.
         */
        internal fun from(impressionData: ImpressionData) = with(impressionData) {
            ImpressionDataDto(
                impressionId, placementId, adSpace, waterfallId, lifecycleId, networkName, subNetworkName, creativeId, revenue
            )
        }
    }
}
