/*
 * Bidder inputs and outputs: the configurations describe what a bidder request covers, and the
 * responses carry what comes back.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/** What a client bidder asks the network for. */
data class BidderConfiguration(
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration,
)

/**
 * Same fields as BidderConfiguration plus the banner size; it is the input of
 * createBannerBidderAdapter.
 */
data class BannerBidderConfiguration(
    val bidSlot: BidSlot,
    val bannerSize: BannerSize,
    val consent: ConsentConfiguration,
)

/**
 * A client bid: its price (null when the network keeps it hidden), the params handed to the adapter
 * that loads the won instance, and the parameters sent to the server with the waterfall request.
 */
data class BidderAdapterResponse(
    val price: Float?,
    val params: Map<String, Any>,
    val parameters: Map<String, Any> = emptyMap(),
    val bidType: BidType? = null,
)

/**
 * Server bidders return only params; there is no price and no bid type.
 */
data class ServerBidderAdapterResponse(val params: Map<String, Any>)
