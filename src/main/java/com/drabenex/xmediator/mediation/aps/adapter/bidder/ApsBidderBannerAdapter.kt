/*
 * Banner bidder that builds both the keywords and the custom targeting from the response's default
 * display custom params plus an amzn_format entry naming the slot's bid type in lowercase,
 * defaulting to "mraid". It passes the response cache to the base class, so a later bid for the
 * same slot id can reuse a stored response.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.mediation.aps.utils.DTBAdResponseCache
import java.util.Locale

class ApsBidderBannerAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration,
    adSize: DTBAdSize,
    dTBAdResponseCache: DTBAdResponseCache?
) : ApsBidderAdapter(bid, consent, adSize, dTBAdResponseCache) {

    /**
     * A bid type named VAST gives "vast"; using Locale.US makes the lowercase result independent
     * of the device locale.
     */
    private fun bidType(): String = bid.bidType?.name?.lowercase(Locale.US) ?: "mraid"

    /**
     * Keeps only the first value for each key and drops blank results, so {"a": [], "b":
     * ["x","y"]} becomes {"b": "x"}.
     */
    private fun Map<String, List<String>>.mapToCustomParams(): Map<String, String> =
        mapValues { it.value.firstOrNull().orEmpty() }
            .filterValues { it.isNotBlank() }

    /**
     * amzn_format is added last, so it overrides any key of the same name from the response.
     */
    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> =
        dtbAdResponse.defaultDisplayAdsRequestCustomParams.mapToCustomParams() +
                mapOf<String, String>("amzn_format" to bidType())

    /**
     * The keywords use the same params with amzn_format as a one-element list, which also
     * overrides any response key of that name.
     */
    override fun getKeywords(dtbAdResponse: DTBAdResponse): String =
        TargetingParser().toKeywords(
            dtbAdResponse.defaultDisplayAdsRequestCustomParams
                    + mapOf<String, List<String>>("amzn_format" to listOf(bidType()))
        )
}
