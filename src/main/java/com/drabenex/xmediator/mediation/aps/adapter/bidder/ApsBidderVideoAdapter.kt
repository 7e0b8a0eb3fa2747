/*
 * Builds the video targeting for a bid. It takes the response's default video request params, adds
 * a format entry set to vast, and moves the slots value under a video-specific slots key. The
 * keyword string is derived from that same map, so keywords and custom targeting stay in step.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

internal class ApsBidderVideoAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration,
    adSize: DTBAdSize,
) : ApsBidderAdapter(bid, consent, adSize) {

    /**
     * Example: params {amznslots: s1, x: y} become {x: y, amzn_format: vast, amznslots_vid: s1}.
     * The format entry is added before the rename, and plus lets it override any format value
     * already present. With no slots key, only the format entry changes.
     */
    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> = dtbAdResponse.defaultVideoAdsRequestCustomParams.plus(
        mapOf(
            AMAZON_AMZN_FORMAT to VAST
        )
    ).renameKey(AMAZON_AMZN_SLOTS, AMAZON_AMZN_SLOTS_VID)

    /**
     * Recomputes the targeting map on every call instead of caching it.
     */
    override fun getKeywords(dtbAdResponse: DTBAdResponse): String =
        TargetingParser().toKeywords(customTargeting(dtbAdResponse))

    companion object {
        private const val AMAZON_AMZN_FORMAT = "amzn_format"
        private const val AMAZON_AMZN_SLOTS = "amznslots"
        private const val AMAZON_AMZN_SLOTS_VID = "amznslots_vid"
        private const val VAST = "vast"
    }
}

// Moves the value of key `from` under key `to`; without `from` the map is returned as is.
private fun Map<String, String>.renameKey(from: String, to: String): Map<String, String> =
    get(from)?.let { minus(from) + (to to it) } ?: this
