package com.drabenex.xmediator.core.api.entities

/**
 * What a load did: the waterfall that ran and the outcome of each of its instances.
 */
data class LoadResult(
    val waterfallId: String,
    val instances: List<InstanceResult>,
    val lifecycleId: String,
    val extras: Map<String, Any>,
)
