package com.drabenex.xmediator.core.api.entities

/**
 * Initialization outcome of every mediation network, passed to the app once all have finished.
 */
data class MediationResult(val networks: List<NetworkInitResult>)
