package com.drabenex.xmediator.core.domain.capping.infrastructure.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingMetric
import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.domain.metrics.CappingMetricsCalculator
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.CappingLogMessages
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.Date

internal class PropertiesMetrics(
    private val userPropertiesService: UserPropertiesService,
    private val globalStatsReporter: SessionTracker,
) : CappingMetricsCalculator {

    override suspend fun computeMetrics(key: MetricKey, context: EvaluationContext): MetricValue {
        // Metrics this calculator does not serve log a warning and return MissingValue instead of
        // failing.
        val value = when (key.metric) {
            CappingMetric.TotalRequests,
            CappingMetric.Requests,
            CappingMetric.TotalAttempts,
            CappingMetric.Attempts,
            CappingMetric.Impressions,
            CappingMetric.TotalImpressions,
            CappingMetric.Clicks,
            CappingMetric.PurchasesWeekly,
            CappingMetric.PurchaseRevenue -> {
                XMediatorLogger.warning(CappingLogMessages.category) { "Properties Metrics received unhandled ${key.metric}" }
                MetricValue.MissingValue
            }

            CappingMetric.DaysSinceInstall -> {
                // A null result becomes MissingValue, not zero.
                getDaysSinceInstallation(context.now)?.let { MetricValue.NumberValue(it.toDouble()) }
                    ?: MetricValue.MissingValue
            }

            CappingMetric.FirstEcpm -> {
                sumEcpm(key.filter?.adTypes)?.let { MetricValue.NumberValue(it) } ?: MetricValue.MissingValue
            }

            CappingMetric.Ecpm,
            CappingMetric.Ttl,
            CappingMetric.DaysWithoutInteraction,
            CappingMetric.ConnectionMonitor -> {
                XMediatorLogger.warning(CappingLogMessages.category) { "Properties Metrics received unhandled ${key.metric}" }
                MetricValue.MissingValue
            }
        }

        XMediatorLogger.info(CappingLogMessages.category) { "Properties Metrics returned $value for ${key.metric}" }
        return value
    }

    private fun getDaysSinceInstallation(date: Date): Long? {
        // The stored install date is preferred. Without it, the report's installDuration is
        // returned directly in whole seconds, skipping the subtraction below.
        val installDateMillis: Long = userPropertiesService.getProperties().installDate?.time ?: run {
            val installDurationSeconds = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.METRICS).stats.installDuration
            return installDurationSeconds.inWholeSeconds
        }
        // Elapsed milliseconds are divided by 1000 and truncated. For example, 90_500 ms gives 90.
        return (date.time - installDateMillis) / 1000
    }

    private fun sumEcpm(adTypes: Set<AdType>?): Double? {
        // A null set means all ad types.
        val adTypes = adTypes ?: AdType.entries.toSet()

        // An explicitly empty set yields MissingValue rather than a sum of 0.
        if (adTypes.isEmpty()) {
            XMediatorLogger.warning(CappingLogMessages.category) { "Properties Metrics received empty adTypes for first ecpm" }
            return null
        }

        val ecpms = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.METRICS).stats.firstEcpms.orEmpty()
        // Ad types with no recorded first eCPM add 0. For example, A=1.5 with B absent sums to
        // 1.5.
        return adTypes.fold(0.0) { acc, adType -> acc + (ecpms[adType]?.toDouble() ?: 0.0) }
    }
}
