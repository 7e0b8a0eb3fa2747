/*
 * Runs client-side bidding for one placement. For each partner that the last initialization marked
 * CLIENT_BIDDING, it starts the partner's network and wraps it in a bidder through PrebidAdapter,
 * using a fresh slot and the current consent. It then asks that bidder for bids. Every partner
 * runs in its own async child, and the results come back together with the time each one took.
 * Errors returned as Left stay inside that partner's result, so they do not stop the other
 * partners.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Application
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.PrebidAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidInstance
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidInfo
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Client bidding round of a placement: every client-bidding partner of the last init bids on the
 * device, all at once. Each partner bids for one slot, keyed by its partner id.
 */
class PrimaryPrebidHandler(
    private val adUnitId: String,
    private val mediation: MediationNetworkWrapperProvider,
    private val prebidAdapter: PrebidAdapter,
    private val consent: ConsentRepository3,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val placementKey: String,
    private val activityProvider: ActivityProvider,
) {
    /**
     * coroutineScope returns only after every child finishes. awaitAll keeps the results in the
     * order of the filtered partners. With no client-bidding partners the list is empty.
     */
    suspend fun execute(): List<ClientBidResult> = coroutineScope {
        InitRepository.adapters.filter { it.mode == AdapterMode.CLIENT_BIDDING }.map { partner ->
            async {
                // The clock starts before the network is started, so the duration covers
                // initialization as well as bidding; for example, start 1000 and end 1350 give 350
                // ms.
                val start = timeProvider.now()
                // The slot is keyed by the partner id, and the same slot later fills the
                // BidInstance of the result.
                val slot = BidSlot(partner.id, null)
                // A network that is not a ClientBidderNetwork gives InvalidConfiguration. Any Left
                // from startNetwork or create skips the steps after it, so getBids runs only on a
                // bidder that was created.
                val result = startNetwork(mediation, partner, application, activityProvider).flatMap { network ->
                    (network as? ClientBidderNetwork)
                        ?.let { prebidAdapter.create(it, slot, bidderConsent()) }
                        ?: error(AdapterLoadError.InvalidConfiguration)
                }.flatMap { it.getBids() }
                // The log line is written for every partner, whether the result is a bid or an
                // error.
                logBid(placementKey, adUnitId, partner.name, result)
                ClientBidResult(
                    ClientBidInfo(partner.name, BidInstance(slot.bidID, slot.bidType)),
                    result,
                    (timeProvider.now() - start).milliseconds,
                )
            }
        }.awaitAll()
    }

    /** The app's current consent, as the bidders take it. */
    private fun bidderConsent() = consent.getConsent().run {
        // Only these four fields of the stored consent are passed on. Consent is read each time a
        // bidder is created, so it is the consent in force at bid time.
        ConsentConfiguration(information.hasUserConsent, information.doNotSell, information.isChildDirected, economicArea)
    }
}
