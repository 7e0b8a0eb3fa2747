package com.drabenex.xmediator.core.domain.initialization.entities

/** Creative type of a bid. */
enum class BidType { MRAID, VAST }
