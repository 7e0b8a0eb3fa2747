/*
 * Decides whether one capping rule applies to a request for an ad type and an optional ad space,
 * returning MATCH or NO_MATCH. It checks the rule's target first. It then tests each condition
 * against the latest metric values in the recorder's cache. Conditions are combined as a logical
 * AND, so evaluation stops at the first one that fails.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingRule
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.domain.entities.RuleMatchResult
import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.capping
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.MetricsRecorder
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CappingRuleEvaluator(private val metricProvider: MetricsRecorder) {

    fun evaluate(rule: CappingRule, adType: AdType, adSpace: String?): RuleMatchResult {
        val ruleTarget = rule.target
        // A rule restricted to ad spaces never applies when no ad space is given
        val isTargetMiss = ruleTarget.adTypes?.contains(adType) == false ||
                ruleTarget.adSpaces?.let { adSpace == null || !it.contains(adSpace) } == true
        if (isTargetMiss) {
            XMediatorLogger.debug(Category.capping) { "Rule ${rule.id} with target ${rule.target} does not apply to $adType, adSpace $adSpace" }
            return RuleMatchResult.NO_MATCH
        }

        // Once the target fits, a rule with an empty condition list matches unconditionally.
        if (rule.conditions.isEmpty()) {
            XMediatorLogger.info(Category.capping) { "Rule ${rule.id} always applies by having no conditions" }
            return RuleMatchResult.MATCH
        }

        rule.conditions.forEach { condition ->
            val metricValue = metricProvider.cache[condition.metric] ?: MetricValue.MissingValue
            // A metric absent from the cache is still tested as MissingValue, so the predicate
            // alone decides whether a missing metric passes.
            if (!metricValue.matches(predicate = condition.predicate)) {
                XMediatorLogger.info(Category.capping) { "Rule ${rule.id} with metric ${condition.metric.type} doesn't match $metricValue by ${condition.predicate}" }
                return RuleMatchResult.NO_MATCH
            }
            XMediatorLogger.debug(Category.capping) { "Condition of rule ${rule.id} with metric ${condition.metric.type} matches $metricValue by ${condition.predicate}" }
        }

        XMediatorLogger.info(Category.capping) { "Rule ${rule.id} matches." }
        return RuleMatchResult.MATCH
    }

}
