/*
 * Joins the slot id, bid id, creative id and hashed bidder id of an ad response into one log-style
 * line. A throwaway object's toString does the joining.
 */
package com.drabenex.xmediator.mediation.aps.utils

import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.core.domain.initialization.entities.BidType

internal fun DTBAdResponse.toExtras(slotId: String, bidType: BidType?): String =
    object {
        val bidId = this@toExtras.bidId
        private fun extractHashedBidderId(): String? = when(bidType) {
            BidType.MRAID -> {
                (defaultDisplayAdsRequestCustomParams["amznp"] as List<String>?)?.first()
            }
            else -> {
                // For non-MRAID bids, a non-empty video "amznp" string wins. Otherwise the first
                // display "amznp" entry is used, or null if that list is null.
                val videoParams = defaultVideoAdsRequestCustomParams["amznp"] as String?
                (videoParams.takeIf { !it.isNullOrEmpty() }
                    ?: (defaultDisplayAdsRequestCustomParams["amznp"] as List<String>?)?.first())
            }
        }
        val hashedBidderId = extractHashedBidderId()
        val creativeId = this@toExtras.crid

        override fun toString(): String {
            return "slotId: $slotId | bidId: $bidId | creativeId: $creativeId | " +
                "hashedBidderId: $hashedBidderId"
        }
    }.toString()
