package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import kotlin.time.Duration

/**
 * Immutable result of a waterfall request; instances is a mutable ArrayList, so callers sharing
 * one Waterfall also share that list.
 */
internal data class Waterfall(
    val id: String,
    val adLifecycle: AdLifecycle,
    val instances: ArrayList<WaterfallInstance>,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutoRefresh,
    val notifyParams: Map<String, Any?>?,
    val nextPhase: Phase?,
    val serverBidsInstanceCaching: Boolean,
    val waterfallInfo: WaterfallInfo,
    val resolutionExtraTime: Duration?
)
