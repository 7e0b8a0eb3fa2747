package com.drabenex.xmediator.core.domain.capping.domain.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Narrows a metric; a null set means no filter on that dimension. */
data class MetricFilter(
    val adTypes: Set<AdType>?,
    val adSpaces: Set<String>?,
    val skus: Set<String>?,
)
