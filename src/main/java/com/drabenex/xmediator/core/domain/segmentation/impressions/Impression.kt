/*
 * Domain record of one shown ad: its id, session, epoch-millisecond time, placement, type, eCPM
 * and optional ad space.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class Impression(
    val id: String,
    val sessionId: String,
    val date: Long,
    val placementId: String,
    val adType: AdType,
    val ecpm: Float,
    val appAdSpace: String?
)
