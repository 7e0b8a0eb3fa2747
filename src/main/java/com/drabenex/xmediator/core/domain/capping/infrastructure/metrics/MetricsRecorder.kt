/*
 * Computes metric values through the router and keeps the latest result for each key in a shared
 * map. recordAll builds a single evaluation context from the current time, the current session id
 * and the rolling window limit. It then computes every condition of every rule against that one
 * context.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingProviders
import com.drabenex.xmediator.core.domain.capping.infrastructure.repository.RollingWindowLimitProvider
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

internal class MetricsRecorder(
    private val metricCalculator: MetricRouter,
    @Suppress("unused") private val rulesRepository: RollingWindowLimitProvider,
    private val contextFactory: CappingProviders,
) {
    /**
     * The map is concurrent, so coroutines may write at once, and an equal key overwrites the
     * earlier value.
     */
    val cache = ConcurrentHashMap<MetricKey, MetricValue>()

    suspend fun computeAndCache(key: MetricKey, context: EvaluationContext): MetricValue {
        val value = metricCalculator.computeMetrics(key, context)
        cache[key] = value
        return value
    }

    /**
     * Scans all rules and computes and caches the value of every condition's metric.
     */
    suspend fun recordAll() {
        val rules = RollingWindowLimitProvider.rules
        // One timestamp serves the whole pass, so every condition is measured at the same instant.
        val date = Date(System.currentTimeMillis())
        val sessionId = contextFactory.sessionIdProvider.session.id

        val rollingWindowLimit = RollingWindowLimitProvider.limit.duration
        val context = EvaluationContext(date, sessionId, rollingWindowLimit)

        // A metric shared by several conditions is computed again each time, and the last result
        // stays cached.
        rules.forEach { rule ->
            for (condition in rule.conditions) {
                val key = condition.metric
                val value = computeAndCache(key, context)
                value.matches(condition.predicate)
            }
        }
    }
}
