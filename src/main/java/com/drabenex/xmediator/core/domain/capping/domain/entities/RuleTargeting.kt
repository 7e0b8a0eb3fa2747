package com.drabenex.xmediator.core.domain.capping.domain.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Ad types and ad spaces a rule applies to; null means any. */
data class RuleTargeting(
    val adTypes: Set<AdType>?,
    val adSpaces: Set<String>?,
)
