/*
 * Records the outcome of each bid made before a waterfall request. For each instance it keeps
 * either the response or an AdapterLoadError, plus the time the bid took.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlin.time.Duration

/** Bids gathered before a waterfall request, sent with it: server-bidding params and client bids. */
data class BidResults(
    val serverResults: List<ServerBidResult>,
    val clientResults: List<ClientBidResult>,
)

/**
 * result also holds failures, so a failed server bid still appears together with its elapsed time.
 */
data class ServerBidResult(
    val instance: AdapterConfig,
    val result: Either<AdapterLoadError, ServerBidderAdapterResponse>,
    val elapsed: Duration,
)

/**
 * Client results are identified by ClientBidInfo (network name and bid instance) rather than by
 * AdapterConfig.
 */
data class ClientBidResult(
    val info: ClientBidInfo,
    val result: Either<AdapterLoadError, BidderAdapterResponse>,
    val elapsed: Duration,
)

/** The network (by name) and the bid slot instance a client bid was asked for. */
data class ClientBidInfo(val name: String, val instance: BidInstance)

/**
 * bidType is nullable, so an instance can be recorded without a BidType.
 */
data class BidInstance(val instanceId: String, val bidType: BidType?)
