package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

/** Parameters of a consent requirements update. */
data class CMPParams(
    val isChildDirected: Boolean,
    val cmpDebugSettings: CMPDebugSettings?
)
