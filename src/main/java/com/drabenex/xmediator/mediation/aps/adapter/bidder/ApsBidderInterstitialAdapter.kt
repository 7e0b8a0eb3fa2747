/*
 * Interstitial bidder that forms its keywords and custom targeting the same way as the banner
 * bidder: first non-blank param values plus an amzn_format entry with the lowercase bid type or
 * "mraid". It supplies no response cache, so every getBids call that passes the consent check
 * sends a new request.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import java.util.Locale

/**
 * No cache is passed, so the base class neither reads nor stores responses for interstitial slots.
 */
class ApsBidderInterstitialAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration,
    adSize: DTBAdSize
) : ApsBidderAdapter(bid, consent, adSize) {

    /**
     * Keeps the first value for each key and drops keys whose value is blank or whose list is
     * empty.
     */
    private fun Map<String, List<String>>.mapToCustomParams(): Map<String, String> =
        mapValues { it.value.firstOrNull().orEmpty() }
            .filterValues { it.isNotBlank() }

    /**
     * The amzn_format entry comes last and wins over any response param with the same key.
     */
    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> =
        dtbAdResponse.defaultDisplayAdsRequestCustomParams.mapToCustomParams() +
                mapOf("amzn_format" to (bid.bidType?.name?.lowercase(Locale.US) ?: "mraid"))

    /**
     * The keyword source applies the same override, with amzn_format wrapped in a one-element
     * list.
     */
    override fun getKeywords(dtbAdResponse: DTBAdResponse): String =
        TargetingParser().toKeywords(
            dtbAdResponse.defaultDisplayAdsRequestCustomParams +
                    mapOf("amzn_format" to listOf(bid.bidType?.name?.lowercase(Locale.US) ?: "mraid"))
        )
}
