package com.drabenex.xmediator.core.domain.initialization.entities

/** How an adapter takes part in the auction. */
enum class AdapterMode { CLIENT_BIDDING, SERVER_BIDDING }
