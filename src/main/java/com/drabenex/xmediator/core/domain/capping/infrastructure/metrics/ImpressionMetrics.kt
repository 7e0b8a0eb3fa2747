/*
 * Computes capping metrics from recorded impressions. computeMetrics turns a metric key's ad
 * types, ad spaces and period into a set of impression filters, using the evaluation context for
 * the session and the current time. fetchMetric then picks the tracker query for the metric type
 * and wraps its result as a number. Empty filter lists and unsupported metric types yield
 * MissingValue instead of a number.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingPeriod
import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricType
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.domain.metrics.CappingMetricsCalculator
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.cappingMetrics
import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionFilter
import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionTracker
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ImpressionMetrics(
    private val impressionsReporter: ImpressionTracker
) : CappingMetricsCalculator {

    override suspend fun computeMetrics(metricKey: MetricKey, context: EvaluationContext): MetricValue {
        val adTypes = metricKey.filter?.adTypes
        val adSpaces = metricKey.filter?.adSpaces
        // A null filter or null list adds no restriction on that dimension, but an explicitly
        // empty list is reported as a missing value and never queried. For example, adTypes = []
        // gives MissingValue, while adTypes = null simply adds no AdTypes filter.
        return if ((adTypes?.isEmpty() == true) || (adSpaces?.isEmpty() == true)) {
            XMediatorLogger.warning(Category.cappingMetrics) { describeEmptyInput() }
            MetricValue.MissingValue
        } else {
            // The set keeps insertion order, and toSet below drops duplicate ad types or ad spaces
            // before they become filters.
            val filters = linkedSetOf<ImpressionFilter>()
            metricKey.filter?.adTypes?.toSet()?.let { filters.add(ImpressionFilter.AdTypes(it)) }
            metricKey.filter?.adSpaces?.toSet()?.let { filters.add(ImpressionFilter.AdSpaces(it)) }
            // The period adds at most one filter. Session restricts to the current session id, and
            // Lifetime adds none, so every impression matching the other filters counts.
            // RollingWindow keeps impressions from now minus the window up to now: now =
            // 10,000,000 ms with a one-hour window gives startDate 6,400,000.
            when (val period = metricKey.period) {
                CappingPeriod.Session -> filters.add(ImpressionFilter.SessionId(context.sessionId))
                CappingPeriod.Lifetime -> {
                    /* nothing to add */
                }
                is CappingPeriod.RollingWindow -> filters.add(
                    ImpressionFilter.DateRange(
                        startDate = context.now.time - period.duration.inWholeMilliseconds,
                        endDate = context.now.time
                    )
                )
            }

            // The result is logged at info level and returned unchanged.
            fetchMetric(metricKey, filters)
                .also { XMediatorLogger.info(Category.cappingMetrics) { describeResult(it, metricKey) } }
        }
    }

    private suspend fun fetchMetric(
        metricKey: MetricKey,
        filters: LinkedHashSet<ImpressionFilter>
    ): MetricValue {
        // Each supported type maps to one tracker query whose result is converted to Double, so
        // every branch returns a NumberValue.
        return when (metricKey.type) {
            MetricType.IMPRESSIONS_ADS -> MetricValue.NumberValue(impressionsReporter.getImpressionCount(filters).toDouble())
            MetricType.ECPM_ADS -> MetricValue.NumberValue(
                impressionsReporter.getTotalEcpm(filters) / 1000
            )
            MetricType.REVENUE_ADS -> MetricValue.NumberValue(
                impressionsReporter.getTotalEcpm(filters)
            )
            MetricType.AVERAGE_DURATION_ADS -> MetricValue.NumberValue(
                impressionsReporter.getTotalDuration(filters).toDouble()
            )
            MetricType.AVG_TIME_PER_AD_TYPE_SESSION -> MetricValue.NumberValue(
                impressionsReporter.getAverageDuration(filters)
            )
            MetricType.AVG_ECPM_ADS -> MetricValue.NumberValue(
                impressionsReporter.getAverageEcpm(filters)
            )
            else -> {
                // Any other metric type is logged as unhandled and yields MissingValue rather than
                // throwing.
                XMediatorLogger.warning(Category.cappingMetrics) { describeUnhandled(metricKey) }
                MetricValue.MissingValue
            }
        }
    }

    companion object {

        private fun describeEmptyInput() = "Impression Metrics received empty adTypes or adSpaces"

        private fun describeUnhandled(metricKey: MetricKey) =
            "Impression Metrics received unhandled ${metricKey.type}"

        private fun describeResult(result: MetricValue, metricKey: MetricKey) =
            "Impression Metrics returned $result for ${metricKey.type}"
    }
}
