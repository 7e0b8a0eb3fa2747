package com.drabenex.xmediator.core.domain.capping.domain.entities

/** A metric measured over a period, optionally narrowed by a filter. */
data class MetricKey(
    val type: MetricType,
    val period: CappingPeriod,
    val filter: MetricFilter?,
)
