/*
 * Answers the two metrics kept as user properties or lifetime stats: days since install and first
 * eCPM. Every other metric type is logged as a warning and comes back as MissingValue. Days since
 * install come from the stored install date measured against the context's time, or from the
 * lifetime report's time since first activity when no date is stored. First eCPM sums the lifetime
 * report's per-ad-type first eCPMs over the filtered ad types. Each result, missing or not, is
 * logged at info level before it is returned.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricType
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.domain.metrics.CappingMetricsCalculator
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.CappingLogMessages
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds

internal class PropertiesMetrics(
    private val userPropertiesService: UserPropertiesService,
    private val globalStatsReporter: SessionTracker,
) : CappingMetricsCalculator {

    override suspend fun computeMetrics(key: MetricKey, context: EvaluationContext): MetricValue {
        // The when lists every type without an else branch, so a new MetricType must be placed in
        // one of these branches.
        val value = when (key.type) {
            MetricType.COUNT_SESSION,
            MetricType.TOTAL_TIME_SESSION,
            MetricType.ACTIVE_TIME_SESSION,
            MetricType.APP_TIME_SESSION,
            MetricType.AD_TIME_RATIO_SESSION,
            MetricType.IMPRESSIONS_ADS,
            MetricType.ECPM_ADS,
            MetricType.COUNT_PURCHASES,
            MetricType.TOTAL_AMOUNT_PURCHASES -> {
                XMediatorLogger.warning(CappingLogMessages.category) { "Properties Metrics received unhandled ${key.type}" }
                MetricValue.MissingValue
            }

            MetricType.DAYS_SINCE_INSTALL -> {
                // Whole days are passed on as a Double, so 1 day becomes 1.0.
                getDaysSinceInstallation(context.now)?.let { MetricValue.NumberValue(it.toDouble()) }
                    ?: MetricValue.MissingValue
            }

            MetricType.FIRST_ECPM -> {
                // A null filter or null adTypes means all ad types, and an empty set gives
                // MissingValue.
                sumEcpm(key.filter?.adTypes)?.let { MetricValue.NumberValue(it) } ?: MetricValue.MissingValue
            }

            MetricType.REVENUE_ADS,
            MetricType.AVERAGE_DURATION_ADS,
            MetricType.AVG_ECPM_ADS,
            MetricType.AVG_TIME_PER_AD_TYPE_SESSION -> {
                XMediatorLogger.warning(CappingLogMessages.category) { "Properties Metrics received unhandled ${key.type}" }
                MetricValue.MissingValue
            }
        }

        XMediatorLogger.info(CappingLogMessages.category) { "Properties Metrics returned $value for ${key.type}" }
        return value
    }

    private fun getDaysSinceInstallation(date: Date): Long? {
        // The stored install date is preferred. Without it, the report's installDuration is
        // returned directly in whole days, skipping the subtraction below.
        val installDateMillis: Long = userPropertiesService.userProperties.installDate?.time ?: run {
            // The report is built with the METRICS reason, and its duration is also truncated to
            // whole days, so 50 hours gives 2.
            val installDurationSeconds = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.METRICS).lifetimeStatsReport.timeSinceFirstActivity
            return installDurationSeconds.inWholeDays
        }
        // Elapsed milliseconds are counted in whole days, truncated. For example, 90_000_000 ms
        // gives 1.
        return (date.time - installDateMillis).milliseconds.inWholeDays
    }

    private fun sumEcpm(adTypes: Set<AdType>?): Double? {
        val adTypes = adTypes ?: AdType.entries.toSet()

        // An empty set returns null, which the caller turns into MissingValue instead of a sum of
        // 0.0.
        if (adTypes.isEmpty()) {
            XMediatorLogger.warning(CappingLogMessages.category) { "Properties Metrics received empty adTypes for first ecpm" }
            return null
        }

        val ecpms = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.METRICS).lifetimeStatsReport.firstEcpms.orEmpty()
        // Ad types with no recorded first eCPM add 0.0. With 1.5 for one type and nothing for
        // another, the sum is 1.5, and with nothing recorded at all it is 0.0, not missing.
        return adTypes.fold(0.0) { acc, adType -> acc + (ecpms[adType]?.toDouble() ?: 0.0) }
    }
}
