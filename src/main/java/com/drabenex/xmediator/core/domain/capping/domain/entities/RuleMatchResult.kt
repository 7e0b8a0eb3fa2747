package com.drabenex.xmediator.core.domain.capping.domain.entities

/** Outcome of evaluating one rule against an ad request. */
enum class RuleMatchResult { MATCH, NO_MATCH }
