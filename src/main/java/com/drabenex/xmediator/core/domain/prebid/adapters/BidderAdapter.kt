/*
 * Two bid sources: a client bidder returns a BidderAdapterResponse and a server bidder returns
 * only params. Both suspend and report failure as an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

/** Runs a client-side auction on the device for one bid slot. */
interface BidderAdapter {
    suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse>
}

/** Gives the params (tokens) the server needs to run the network's auction itself. */
interface ServerBidderAdapter {
    /**
     * The response holds only a params map; unlike a client bid, it has no price.
     */
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}
