/*
 * Each class implements PrebidAdapter for one ad format and only delegates. create wraps the bid
 * slot and consent, plus the size for banners, in a configuration. It then asks the given
 * ClientBidderNetwork for the matching bidder and returns that Either unchanged. Native alone
 * never reaches a network and always yields an InvalidConfiguration error. No class holds mutable
 * state, so one instance can serve any number of calls.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.PrebidAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/** Client bidder factories per ad format: each asks the network for its bidder of that format. */
class PrebidBannerAdapter(private val size: BannerSize = Banner.Size.Phone) : PrebidAdapter {
    /**
     * The size is fixed at construction and defaults to Banner.Size.Phone, so every bidder made by
     * one instance uses the same size.
     */
    override suspend fun create(
        network: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> =
        network.createBannerBidderAdapter(BannerBidderConfiguration(bidSlot, size, consent))
}

/**
 * Another name for PrebidBannerAdapter, so it also defaults to the phone size.
 */
typealias PrebidCacheEntry = PrebidBannerAdapter

class PrebidInterstitialAdapter : PrebidAdapter {
    /**
     * Unlike the banner configuration, this one carries no size, only the bid slot and consent.
     */
    override suspend fun create(
        network: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> =
        network.createInterstitialBidderAdapter(BidderConfiguration(bidSlot, consent))
}

/** Used for every fullscreen format but interstitial (rewarded too), so it bids with video creatives. */
class PrebidAppOpenAdapter : PrebidAdapter {
    /**
     * Builds the same configuration as interstitial but asks for the network's video bidder.
     */
    override suspend fun create(
        network: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> =
        network.createVideoBidderAdapter(BidderConfiguration(bidSlot, consent))
}

/** Networks have no native bidders. */
class PrebidNativeAdapter : PrebidAdapter {
    /**
     * The network, bid slot and consent are all ignored, and the error is returned, not thrown.
     */
    override suspend fun create(
        network: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> = error(AdapterLoadError.InvalidConfiguration)
}
