package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** How many placement loads may run at once. */
data class ConcurrencyConfiguration(val maxSimultaneous: Int)
