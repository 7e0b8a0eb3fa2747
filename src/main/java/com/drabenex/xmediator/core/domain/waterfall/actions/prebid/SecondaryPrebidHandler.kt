/*
 * Runs server-side bidding for one placement. Each partner that the last initialization marked
 * SERVER_BIDDING is started and turned into a server bidder through PrebidConfig. That bidder is
 * asked for the parameters the server auction needs. Partners run concurrently, one async child
 * each, and every result keeps its partner config, its Either outcome and the time it took.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Application
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.PrebidConfig
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Server bidding round of a placement: every server-bidding partner of the last init gives the params its server auction needs. */
class SecondaryPrebidHandler(
    private val mediation: MediationNetworkWrapperProvider,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val placementKey: String,
    private val prebidConfig: PrebidConfig,
    private val activityProvider: ActivityProvider,
) {
    /**
     * The result is an empty list when no partner is in server-bidding mode.
     */
    suspend fun execute(): List<ServerBidResult> = coroutineScope {
        InitRepository.adapters.filter { it.mode == AdapterMode.SERVER_BIDDING }.map { partner ->
            async {
                val start = timeProvider.now()
                // Only a ServerBidderNetwork qualifies. Any other network gives
                // InvalidConfiguration, and getServerParams is then never called.
                val result = startNetwork(mediation, partner, application, activityProvider).flatMap { network ->
                    (network as? ServerBidderNetwork)?.let(prebidConfig::create) ?: error(AdapterLoadError.InvalidConfiguration)
                }.flatMap { it.getServerParams() }
                // No ad unit id is passed here, so the log line shows an empty one.
                logBid(placementKey, null, partner.name, result)
                // The whole AdapterConfig goes with the result, not just its name as in the client
                // round.
                ServerBidResult(partner, result, (timeProvider.now() - start).milliseconds)
            }
        }.awaitAll()
    }
}
