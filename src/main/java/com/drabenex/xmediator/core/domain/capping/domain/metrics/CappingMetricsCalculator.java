/*
 * Suspend-style contract that computes a metric value for a key and an evaluation context. The
 * result comes back directly or through the continuation.
 */
package com.drabenex.xmediator.core.domain.capping.domain.metrics;

import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext;
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey;
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue;

import kotlin.coroutines.Continuation;

public interface CappingMetricsCalculator {
    Object computeMetrics(MetricKey key, EvaluationContext context, Continuation<? super MetricValue> continuation);
}
