package com.drabenex.xmediator.core.domain.waterfall.actions

/** The instance the waterfall is waiting on, and when (ms) its load started. */
internal data class PendingLoad(val resolutionInfo: WaterfallInstanceResolutionInfo, val startTime: Long)
