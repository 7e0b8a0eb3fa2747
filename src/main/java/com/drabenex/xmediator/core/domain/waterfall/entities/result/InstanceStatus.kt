/*
 * Origin tag for a cached instance: four fixed values that carry no data.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

/** How an instance reached the cache: from a waterfall result, a bid, or an adapter that was already loaded. */
enum class InstanceStatus {
    WATERFALL_RESULT,
    CLIENT_BIDDING,
    SERVER_BIDDING,
    ALREADY_LOADED,
}
