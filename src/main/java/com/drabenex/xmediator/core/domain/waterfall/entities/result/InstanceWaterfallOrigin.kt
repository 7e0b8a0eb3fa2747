/*
 * Records which placement, waterfall and lifecycle an instance came from, along with its status.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class InstanceWaterfallOrigin(
    val placementId: String,
    val waterfallId: String,
    val lifecycleId: String,
    val type: InstanceStatus
)
