/*
 * Process-wide store of bidder responses keyed by placement string, reached through the
 * companion's single shared instance.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class BidResponseCache {

    val responses = AdResultCache<BidderAdapterResponse>()

    fun getCachedResponse(placement: String): BidderAdapterResponse? = responses.getResult(placement)

    companion object {
        val instance = BidResponseCache()
    }
}
