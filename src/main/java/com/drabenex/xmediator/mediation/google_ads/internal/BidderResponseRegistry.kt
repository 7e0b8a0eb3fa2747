/*
 * A single shared instance keeps bidder responses in an AdResultCache keyed by placement;
 * getResponse returns null when none is stored.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class BidderResponseRegistry {

    companion object {
        internal val instance = BidderResponseRegistry()
    }

    val response: AdResultCache<BidderAdapterResponse> = AdResultCache()

    fun getResponse(placement: String): BidderAdapterResponse? {
        return response.getResult(placement)
    }
}
