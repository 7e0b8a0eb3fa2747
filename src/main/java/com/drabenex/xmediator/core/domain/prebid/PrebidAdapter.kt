/*
 * Factories that turn a bidding network into an adapter for one ad format. PrebidAdapter builds
 * client bidders from a bid slot and consent, and PrebidConfig builds server bidders from the
 * network alone. Both return an AdapterLoadError when creation fails.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/** Creates a client-bidding network's bidder adapter for one ad format. */
interface PrebidAdapter {
    /**
     * Suspending, like the ClientBidderNetwork factory methods.
     */
    suspend fun create(
        network: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration,
    ): Either<AdapterLoadError, BidderAdapter>
}

/** Creates a server-bidding network's adapter (the params for the server auction) for one ad format. */
interface PrebidConfig {
    /**
     * Not suspending, like the ServerBidderNetwork factory methods, which take no configuration.
     */
    fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter>
}
