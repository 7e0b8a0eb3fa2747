package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import kotlin.time.Duration

/**
 * Immutable result of a waterfall request: the adapter configurations to try, in order, and the
 * settings that govern the run.
 */
internal data class Waterfall(
    val waterfallId: String,
    val adLifecycle: AdLifecycle,
    val instances: List<WaterfallAdapterConfiguration>,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutoRefreshTime,
    val notifyParams: Map<String, Any>?,
    val nextPhase: Phase?,
    val serverBidsInstanceCaching: Boolean,
    val waterfallInfo: WaterfallInfo,
    val resolutionExtraTime: Duration?
)
