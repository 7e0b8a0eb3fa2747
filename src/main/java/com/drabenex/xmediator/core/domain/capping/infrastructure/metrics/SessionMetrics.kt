/*
 * Answers capping metric queries from aggregated session statistics. computeMetrics resolves the
 * ad-type filter and loads a SessionStatsReport for the query's period from the session reporter.
 * It then passes both to computeValue, which has one branch per MetricType that reads a total or
 * derives an average or ratio. Session count, the time totals and app time ignore the ad-type set;
 * only the ad-based metrics use it.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingPeriod
import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricType
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.domain.metrics.CappingMetricsCalculator
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.capping
import com.drabenex.xmediator.core.domain.segmentation.session.SegmentationSessionReporter
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Calculates session-wide metrics from the segmentation session report.
 *
 * Supports session count, total/active/app time, and per-ad-type impressions,
 * revenue, duration and ratio metrics. Ratios with a zero denominator yield 0.
 * When no ad type filter is given, all ad types are considered.
 */
internal class SessionMetrics(
    private val sessionStatsReporter: SegmentationSessionReporter
) : CappingMetricsCalculator {

    override suspend fun computeMetrics(metricQuery: MetricKey, context: EvaluationContext): MetricValue {
        // A missing filter or null adTypes widens to every AdType, so only an explicitly empty set
        // reaches the MissingValue branch.
        val adTypes = metricQuery.filter?.adTypes ?: AdType.entries.toSet()
        if (adTypes.isEmpty()) {
            XMediatorLogger.warning(Category.capping) { "Session Metrics received empty adTypes. Metric: $metricQuery" }
            return MetricValue.MissingValue
        } else {
            // The period picks the load: by the context's session id, over a window ending at
            // context.now, or across all stored sessions.
            val report = when (val window = metricQuery.period) {
                CappingPeriod.Session -> sessionStatsReporter.loadSessionById(context.sessionId)
                is CappingPeriod.RollingWindow -> {
                    val now = context.now.time
                    sessionStatsReporter.loadSessionWindow(now - window.duration.inWholeMilliseconds, now)
                }
                CappingPeriod.Lifetime -> sessionStatsReporter.loadSessions()
            }

            // A period with no stored data yields MissingValue rather than zeros.
            if (report == null) {
                XMediatorLogger.warning(Category.capping) { "No report found for window ${metricQuery.period}, context $context" }
                return MetricValue.MissingValue
            }

            return computeValue(metricQuery, report, adTypes)
                .also { value ->
                    XMediatorLogger.info(Category.capping) { "Session Metrics calculated for metric $metricQuery, report $report, adTypes $adTypes, value $value" }
                }
        }
    }

    private fun computeValue(
        metricQuery: MetricKey,
        report: SessionStatsReport,
        adTypes: Set<AdType>,
    ): MetricValue = when (metricQuery.type) {
        MetricType.COUNT_SESSION -> MetricValue.NumberValue(report.sessionCount.toDouble())

        MetricType.TOTAL_TIME_SESSION -> MetricValue.NumberValue(report.totalTime.toDouble())

        MetricType.ACTIVE_TIME_SESSION -> MetricValue.NumberValue(report.activeTime.toDouble())

        MetricType.APP_TIME_SESSION -> {
            // Ad open time is subtracted only for INTERSTITIAL, REWARDED and APP_OPEN, whatever
            // adTypes the query holds. A null sumOpenDuration counts as 0.
            val adsSum = report.adTypeStats
                .filterKeys { it in listOf(AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN) }
                .map { (_, adTypeStats) -> adTypeStats.sumOpenDuration ?: 0L }
                .sum()

            // Clamped at zero when ad time exceeds active time. For example, activeTime 50_000
            // with ad durations 30_000 and 25_000 gives 0, not -5_000.
            MetricValue.NumberValue((report.activeTime - adsSum).coerceAtLeast(0L).toDouble())
        }

        MetricType.IMPRESSIONS_ADS -> MetricValue.NumberValue(report.countImpressions(adTypes).toDouble())

        // Divides sumEcpm by 1000, while REVENUE_ADS below returns it undivided. A sum of 2500
        // gives 2.5 here and 2500.0 there.
        MetricType.ECPM_ADS -> MetricValue.NumberValue(report.sumEcpm(adTypes) / 1000)

        MetricType.REVENUE_ADS -> MetricValue.NumberValue(report.sumEcpm(adTypes))

        MetricType.AVERAGE_DURATION_ADS -> MetricValue.NumberValue(report.sumDuration(adTypes).toDouble())

        MetricType.AD_TIME_RATIO_SESSION -> {
            // Guarding on activeTime > 0 avoids division by zero. For example, 12_000 of ad
            // duration over 60_000 of active time gives 0.2.
            val ratio = if (report.activeTime > 0) {
                report.sumDuration(adTypes).toDouble() / report.activeTime
            } else {
                0.0
            }
            MetricValue.NumberValue(ratio)
        }

        MetricType.AVG_ECPM_ADS -> {
            // Mean sumEcpm per impression over the selected ad types, with no impressions giving
            // 0.0. For example, a sum of 9.0 across 3 impressions gives 3.0.
            val count = report.countImpressions(adTypes)
            val avg = if (count > 0) report.sumEcpm(adTypes) / count else 0.0
            MetricValue.NumberValue(avg)
        }

        MetricType.AVG_TIME_PER_AD_TYPE_SESSION -> {
            // Close counts, with null taken as 0, are summed only for the selected ad types, the
            // same set that sumDuration uses. For example, a duration of 90_000 over 3 closes
            // gives 30_000.0.
            val closes = report.adTypeStats
                .filterKeys { it in adTypes }
                .values
                .sumOf { it.closes ?: 0 }
            val avg = if (closes > 0) report.sumDuration(adTypes).toDouble() / closes else 0.0
            MetricValue.NumberValue(avg)
        }

        else -> {
            // Metric types this calculator does not know yield MissingValue and are logged.
            XMediatorLogger.warning(Category.capping) { "Session metrics received unhandled ${metricQuery.type}" }
            MetricValue.MissingValue
        }

    }

}
