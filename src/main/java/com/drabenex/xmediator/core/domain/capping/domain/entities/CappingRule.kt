package com.drabenex.xmediator.core.domain.capping.domain.entities

/** A rule blocks ads matching its target when all its conditions hold. */
data class CappingRule(
    val id: String,
    val target: RuleTargeting,
    val conditions: List<Condition>,
)
