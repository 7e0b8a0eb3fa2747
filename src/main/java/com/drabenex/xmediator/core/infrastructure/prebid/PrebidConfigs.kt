/*
 * Each PrebidConfig takes a ServerBidderNetwork and returns that network's bidder for one format,
 * passing its Either result through. Unlike the client side, create receives no bid slot, consent
 * or size and is not suspending.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.PrebidConfig
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/** Server bidder factories per ad format, matching the client ones in PrebidAdapters.kt. */
class PrebidBannerConfig : PrebidConfig {
    override fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        network.createBannerServerBidderAdapter()
}

/**
 * Another name for PrebidBannerConfig, not a separate class.
 */
typealias PrebidUnitSource = PrebidBannerConfig

class PrebidInterstitialConfig : PrebidConfig {
    override fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        network.createInterstitialServerBidderAdapter()
}

class PrebidAppOpenConfig : PrebidConfig {
    /**
     * App open asks for the video server bidder, as its client counterpart does.
     */
    override fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        network.createVideoServerBidderAdapter()
}

class PrebidNativeConfig : PrebidConfig {
    /**
     * Always returns an InvalidConfiguration error without consulting the network.
     */
    override fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        error(AdapterLoadError.InvalidConfiguration)
}
