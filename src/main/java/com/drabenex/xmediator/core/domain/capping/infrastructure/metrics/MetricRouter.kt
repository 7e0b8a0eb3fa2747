/*
 * Picks which of four calculators answers a metric key and forwards the call to it unchanged.
 * Session-shaped metrics go to segmentationSession, install and first-eCPM metrics go to
 * properties, and purchase metrics go to purchases. Ad metrics go to impressions when the key
 * filters by ad space, or when it uses a rolling window no longer than the context's
 * rollingWindowLimit. Otherwise ad metrics go to segmentationSession.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.metrics

import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricType
import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingPeriod
import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.domain.metrics.CappingMetricsCalculator

internal data class MetricRouter(
    private val segmentationSession: CappingMetricsCalculator,
    private val impressions: CappingMetricsCalculator,
    private val purchases: CappingMetricsCalculator,
    private val properties: CappingMetricsCalculator,
) : CappingMetricsCalculator {

    override suspend fun computeMetrics(key: MetricKey, context: EvaluationContext): MetricValue {
        // The when has no else branch, so a new MetricType will not compile until it is routed
        // here.
        val router = when (key.type) {
            MetricType.COUNT_SESSION,
            MetricType.TOTAL_TIME_SESSION,
            MetricType.ACTIVE_TIME_SESSION,
            MetricType.APP_TIME_SESSION,
            MetricType.AD_TIME_RATIO_SESSION -> segmentationSession

            MetricType.DAYS_SINCE_INSTALL,
            MetricType.FIRST_ECPM -> properties

            MetricType.IMPRESSIONS_ADS,
            MetricType.ECPM_ADS,
            MetricType.REVENUE_ADS,
            MetricType.AVERAGE_DURATION_ADS,
            MetricType.AVG_ECPM_ADS,
            MetricType.AVG_TIME_PER_AD_TYPE_SESSION -> {
                // A non-empty ad space filter sends the key to impressions, whatever its period,
                // since session stats have no ad spaces. Otherwise the period decides.
                if (!key.filter?.adSpaces.isNullOrEmpty()) {
                    impressions
                } else {
                    when (key.period) {
                        // Session and lifetime periods without an ad space filter use session
                        // stats.
                        CappingPeriod.Session, CappingPeriod.Lifetime -> segmentationSession

                        is CappingPeriod.RollingWindow -> {
                            // The check is in whole seconds and includes the limit. With a 3600 s
                            // limit, a 30 min or 60 min window goes to impressions and a 2 h
                            // window goes to segmentationSession.
                            if (key.period.duration.inWholeSeconds <= context.rollingWindowLimit.inWholeSeconds) {
                                impressions
                            } else {
                                segmentationSession
                            }
                        }
                    }
                }
            }

            MetricType.COUNT_PURCHASES,
            MetricType.TOTAL_AMOUNT_PURCHASES -> purchases
        }

        // Key and context pass through untouched, and the chosen calculator decides the value.
        return router.computeMetrics(key, context)
    }
}
