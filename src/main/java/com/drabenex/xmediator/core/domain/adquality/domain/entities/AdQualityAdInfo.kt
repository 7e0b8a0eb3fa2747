package com.drabenex.xmediator.core.domain.adquality.domain.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** The network ad object an adapter hands to AdQuality, with its unit id, ad type and mediation. */
class AdQualityAdInfo(
    val mediatedAd: Any?,
    val adUnitId: String,
    val adType: AdType,
    val mediation: AdQualityMediation,
)
