package com.drabenex.xmediator.core.domain.fullscreen.listeners

// What a network reports on load; extras may carry "reported_ecpm".
data class AdapterLoadInfo(
    val creativeId: String? = null,
    val subNetwork: String? = null,
    val extras: Map<String, Any> = emptyMap(),
)
