package com.drabenex.xmediator.core.domain.initialization.entities

/** What an adapter is initialized with: its class, its network name and the backend's params. */
data class InitializationRequest(val className: String, val name: String, val params: Map<String, Any>)
