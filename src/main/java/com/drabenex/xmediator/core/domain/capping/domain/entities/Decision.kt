package com.drabenex.xmediator.core.domain.capping.domain.entities

/**
 * Lists what blocked the request; the shown code never fills it.
 */
data class Decision(
    val blockedBy: List<String>
)
