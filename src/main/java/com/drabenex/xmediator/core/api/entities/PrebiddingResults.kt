/*
 * Wraps the per-network bids that the load listener receives.
 */
package com.drabenex.xmediator.core.api.entities

/** Outcome of the prebidding that precedes a waterfall: one result per bidding network. */
data class PrebiddingResults(val results: List<PrebidResult>)

/**
 * ecpm and error are each nullable, so a result can carry either one, both or neither.
 */
data class PrebidResult(
    val network: String,
    val ecpm: Float?,
    val error: String?,
)
