package com.drabenex.xmediator.core.domain.initialization.entities

/** A bidding partner from the backend, with the params its bids are requested with. */
data class BidPartner(val id: String, val name: String, val params: Map<String, Any>)
