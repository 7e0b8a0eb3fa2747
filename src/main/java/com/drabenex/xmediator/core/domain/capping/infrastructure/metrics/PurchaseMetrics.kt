/*
 * Turns a capping metric query into a number taken from purchase records. The query's period
 * decides which report is loaded from the purchase reporter, and the query's type decides how that
 * report's records are summed. computeMetrics does the guarding and loading, then passes the
 * report and the SKU set to computeValue, which filters and sums.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingPeriod
import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricType
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.domain.metrics.CappingMetricsCalculator
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.capping
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseEventReporter
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseReport
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Calculates purchase-related metrics from the purchase event report.
 *
 * Supports purchase count and total purchase amount metrics, with optional per-product
 * filtering by SKU. Produces [MetricValue.MissingValue] when the SKU filter is empty,
 * when no report is found, or when the metric type is not supported.
 */
internal class PurchaseMetrics(
    private val purchaseEventReporter: PurchaseEventReporter
) : CappingMetricsCalculator {

    override suspend fun computeMetrics(metricQuery: MetricKey, context: EvaluationContext): MetricValue {
        // A null filter or null SKU set means no product filter. A non-null but empty set is
        // rejected below and yields MissingValue, not a sum of zero.
        val skus = metricQuery.filter?.skus
        if (skus != null && skus.isEmpty()) {
            XMediatorLogger.warning(Category.capping) { "Purchases Metrics received empty sku" }
            return MetricValue.MissingValue
        }

        // Session reads by the context's session id, Lifetime reads every record, and
        // RollingWindow reads the span ending at context.now. The when has no else branch, so each
        // new CappingPeriod variant needs a case here.
        val report = when (val window = metricQuery.period) {
            CappingPeriod.Session -> purchaseEventReporter.getReportForSession(context.sessionId)
            is CappingPeriod.RollingWindow -> {
                // Example: now = 10_000_000 and a one-hour window (3_600_000 ms) requests records
                // from 6_400_000 to 10_000_000.
                val now = context.now.time
                purchaseEventReporter.getReport(
                    now - window.duration.inWholeMilliseconds,
                    now
                )
            }
            CappingPeriod.Lifetime -> purchaseEventReporter.getLifetimeReport()
        }

        if (report == null) {
            XMediatorLogger.warning(Category.capping) { "Purchases Metrics found no report for window ${metricQuery.period}, context $context" }
            return MetricValue.MissingValue
        }

        return computeValue(metricQuery, report, skus)
            .also { value -> XMediatorLogger.info(Category.capping) { "Purchases Metrics returned $value for metric ${metricQuery.type}" } }
    }

    private fun computeValue(
        metricQuery: MetricKey,
        report: PurchaseReport,
        skus: Set<String>?,
    ): MetricValue = when (metricQuery.type) {
        // Counts units, not records, because each record adds its quantity, summed as Long. With
        // skus = {"a"} and records a×2, b×5, a×1, the result is 3.0. An empty record list gives
        // 0.0, not MissingValue.
        MetricType.COUNT_PURCHASES -> MetricValue.NumberValue(
            report.records
                .filter { skus == null || it.sku in skus }
                .sumOf { it.quantity.toLong() }.toDouble()
        )

        // Uses the same SKU filter as the count. A report whose records are all filtered out gives
        // 0.0.
        MetricType.TOTAL_AMOUNT_PURCHASES -> MetricValue.NumberValue(
            report.records
                .filter { skus == null || it.sku in skus }
                .sumOf { it.amount }
        )

        else -> {
            // Types handled by other calculators land here and yield MissingValue instead of a
            // number.
            XMediatorLogger.warning(Category.capping) { "Purchases Metrics received unhandled ${metricQuery.type}" }
            MetricValue.MissingValue
        }
    }
}
