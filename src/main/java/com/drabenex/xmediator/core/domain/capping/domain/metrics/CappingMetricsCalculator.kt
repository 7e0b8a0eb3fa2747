/*
 * Computes the current value of one capping metric for a given evaluation context, so rule
 * conditions can be compared against it.
 */
package com.drabenex.xmediator.core.domain.capping.domain.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue

/**
 * Implementations decide how each MetricType is measured.
 */
internal interface CappingMetricsCalculator {
    /**
     * Suspending call in continuation-passing form. The MetricValue arrives through the
     * continuation when it does not complete directly.
     */
    suspend fun computeMetrics(key: MetricKey, context: EvaluationContext): MetricValue
}
