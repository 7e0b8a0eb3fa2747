package com.drabenex.xmediator.core.domain.initialization.entities

// A network's bid slot: the id the bid is requested with and the creative type it returns.
data class BidSlot(val bidID: String, val bidType: BidType?)
