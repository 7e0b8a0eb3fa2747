package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** A network's bid slot: the id the bid is requested with and the creative type it returns. */
data class BidSlot(val bidID: String, val bidType: BidType?, val adType: AdType? = null)
