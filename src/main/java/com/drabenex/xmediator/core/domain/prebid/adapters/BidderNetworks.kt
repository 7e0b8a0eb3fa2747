/*
 * Per-format factories for bidding networks. A client network builds a BidderAdapter from a
 * configuration, and banners also need a size. A server network builds a ServerBidderAdapter with
 * no input. Client creation suspends; server creation does not.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/** A network that bids on the device, one bidder adapter per ad format. */
interface ClientBidderNetwork {
    /**
     * Banner takes BannerBidderConfiguration because that type also carries the BannerSize;
     * interstitial and video share BidderConfiguration.
     */
    suspend fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter>

    suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>

    suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>
}

/** A network whose auction runs on the server, fed with params from the device. */
interface ServerBidderNetwork {
    /**
     * No arguments, so the result can depend only on the network's own state.
     */
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>

    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>

    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
}
