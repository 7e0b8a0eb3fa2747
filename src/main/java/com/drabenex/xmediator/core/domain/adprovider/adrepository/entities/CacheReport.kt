/*
 * Describes the cached entries sent with a waterfall request, split into an ad cache part and an
 * instance cache part, each optional.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** State of the ad cache and of the instance cache sent with a waterfall request. */
data class CacheReport(
    val adResult: FilteredInstances?,
    val instanceResult: FilteredInstances?,
)

data class FilteredInstances(
    val originalSize: Int,
    val instances: List<CacheInstanceEntry>,
)

data class CacheInstanceEntry(
    val id: String,
    val placementId: String,
    val ecpm: Float,
    val priority: Int,
)
