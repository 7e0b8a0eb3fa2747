package com.drabenex.xmediator.core.domain.capping.domain.entities

/**
 * Lists the ids of the rules that blocked the request; empty when nothing blocks it.
 */
data class Decision(
    val blockedBy: List<String>
)
