/*
 * Converts rule DTOs into domain capping rules and drops each rule whose target, metric, time
 * window, matcher or operator cannot be parsed. parseRules is the entry point. It maps each rule
 * through parseRule, which runs parseTarget and then parseConditions. Each condition is built from
 * parseMetric (name, parseTimespan, parseMatcher) and parseNumberPredicate. A rejection is logged
 * and comes back as null, and that null removes only the one rule, never the rest of the list.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingPeriod
import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingRule
import com.drabenex.xmediator.core.domain.capping.domain.entities.Condition
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricFilter
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricType
import com.drabenex.xmediator.core.domain.capping.domain.entities.Operator
import com.drabenex.xmediator.core.domain.capping.domain.entities.RuleTargeting
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.dto.ConditionDto
import com.drabenex.xmediator.core.infrastructure.dto.MetricMatcherDto
import com.drabenex.xmediator.core.infrastructure.dto.MetricDto
import com.drabenex.xmediator.core.infrastructure.dto.RuleDto
import com.drabenex.xmediator.core.infrastructure.dto.TargetDto
import com.drabenex.xmediator.core.infrastructure.dto.TimeWindowDto
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object CappingMapper {

    fun parseRules(rules: List<RuleDto>?): List<CappingRule> {
        // With the toggle off, even valid rules are never parsed; either case yields an empty list
        // rather than null.
        if (!XMediatorToggles.isCappingEnabled || rules == null) {
            XMediatorLogger.info(tag = CappingLogTags.TAG) {
                "Capping is either disabled or rules are null"
            }
            return emptyList()
        }

        // mapNotNull keeps input order and skips failed rules, e.g. three DTOs with one bad target
        // give two rules.
        return rules.mapNotNull { rule ->
            parseRule(rule)
        }
    }

    private fun parseRule(rule: RuleDto): CappingRule? {
        // The return inside run exits parseRule itself, so conditions are not parsed for a rule
        // with a bad target.
        val target = parseTarget(rule.target) ?: run {
            XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                "Rule ${rule.ruleId} has invalid target. Will be ignored"
            }
            return null
        }
        // Null means at least one condition failed. An empty condition list is not null and
        // passes, giving a rule with no conditions.
        val conditions = parseConditions(rule.conditions) ?: run {
            XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                "Rule ${rule.ruleId} has null or invalid conditions"
            }
            return null
        }
        return CappingRule(rule.ruleId, target, conditions)
    }

    private fun parseTarget(target: TargetDto): RuleTargeting? {
        // Unknown ad type strings are logged and dropped instead of failing the target, e.g. one
        // unknown and one known string give a one-element set.
        val adTypes = target.adTypes?.mapNotNull { adTypeString ->
            AdType.parse(adTypeString).also { parsedAdType ->
                if (parsedAdType == null) {
                    XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                        "Unknown adType in target: $adTypeString"
                    }
                }
            }
        }?.toSet()

        // Duplicate ad space ids collapse in the set.
        val adSpaces = target.adSpaces?.toSet()

        // The target is valid when at least one of the two sets is non-empty; the other may still
        // be null or empty.
        return when {
            adTypes == null && adSpaces == null -> {
                XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                    "Target has both adTypes and adSpaces as null"
                }
                null
            }
            // Reached when a list was supplied but everything present ended up empty, e.g. all
            // adTypes unknown and adSpaces null.
            adTypes.isNullOrEmpty() && adSpaces.isNullOrEmpty() -> {
                XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                    "Target has no valid elements in adTypes or adSpaces"
                }
                null
            }
            else -> RuleTargeting(adTypes, adSpaces)
        }
    }

    /**
     * The return inside map is non-local: one null or unparsable condition aborts the whole list
     * and rejects the rule.
     */
    private fun parseConditions(conditions: List<ConditionDto?>): List<Condition>? =
        conditions.map { condition ->
            when (condition) {
                // Null entries come from ConditionDeserializer for unsupported condition types.
                null -> {
                    XMediatorLogger.info(tag = CappingLogTags.TAG) {
                        "Rule contains unknown condition type, rejecting entire rule"
                    }
                    return null
                }
                else -> {
                    // The elvis catches null from either parseMetric or parseNumberPredicate, both
                    // of which have already logged the reason.
                    parseMetric(condition.metric)?.let { metric ->
                        parseNumberPredicate(condition.operator, condition.threshold)?.let { predicate ->
                            Condition(metric, predicate)
                        }
                    } ?: return null
                }
            }
        }

    private fun parseMetric(metric: MetricDto): MetricKey? {
        // Names are matched case-insensitively against each MetricType's metricName, and the first
        // match wins.
        val metricName = MetricType.entries.firstOrNull { it.metricName.equals(metric.name, ignoreCase = true) }
            ?: run {
                XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                    "Unknown metric: ${metric.name}"
                }
                return null
            }
        // parseTimespan logs its own failure, so no extra message is needed here.
        val timeSpan = parseTimespan(metric.timeWindow) ?: return null
        // An absent metricType gives a null matcher with no filtering. A present but invalid one
        // rejects the metric.
        val matcher = metric.metricType?.let { dto ->
            parseMatcher(dto)
                ?: run {
                    XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                        "Invalid matcher for metric: ${metric.name}"
                    }
                    return null
                }
        }
        return MetricKey(metricName, timeSpan, matcher)
    }

    private fun parseMatcher(matcher: MetricMatcherDto?): MetricFilter? {
        // parseMetric only calls this with a non-null DTO, so this guard does not fire on that
        // path.
        if (matcher == null) return null

        val adTypes = matcher.adTypes?.mapNotNull { adTypeString ->
            AdType.parse(adTypeString).also { parsedAdType ->
                if (parsedAdType == null) {
                    XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                        "Unknown adType in matcher: $adTypeString"
                    }
                }
            }
        }?.toSet()

        // A supplied adTypes list that parses to nothing, an empty list included, is rejected. An
        // absent list leaves adTypes null and lets the other filters decide.
        if (matcher.adTypes != null && adTypes.isNullOrEmpty()) {
            XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                "All adTypes in matcher are invalid"
            }
            return null
        }

        val adSpaces = matcher.adSpaces?.toSet()
        val skus = matcher.skus?.toSet()

        // At least one filter must be non-empty, e.g. adTypes null, adSpaces empty and skus null
        // is rejected.
        val hasNoValidFilters = adTypes.isNullOrEmpty() && adSpaces.isNullOrEmpty() && skus.isNullOrEmpty()
        if (hasNoValidFilters) {
            XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                "ConditionMatcher has no valid fields"
            }
            return null
        }

        // Fields absent in the DTO stay null here, while supplied ones become sets.
        return MetricFilter(
            adTypes = adTypes,
            adSpaces = adSpaces,
            skus = skus,
        )
    }

    /**
     * Timespan names match case-insensitively. Only "seconds" reads window.value, which must be
     * positive: 30 gives a 30-second rolling window, while 0, a negative value or null is
     * rejected.
     */
    private fun parseTimespan(window: TimeWindowDto): CappingPeriod? =
        when (window.timespan.lowercase()) {
            "current_session" -> CappingPeriod.Session
            "lifetime" -> CappingPeriod.Lifetime
            "seconds" ->
                window.value?.takeIf { it > 0 }?.let { seconds ->
                    CappingPeriod.RollingWindow(seconds.toDuration(DurationUnit.SECONDS))
                } ?: run {
                    XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                        "Invalid period value: ${window.value} for timespan: ${window.timespan}"
                    }
                    null
                }
            else -> {
                XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                    "Unknown timespan: ${window.timespan}"
                }
                null
            }
        }

    private fun parseNumberPredicate(operator: String, target: Double): Condition.Predicate.Number? {
        // Two-letter codes map case-insensitively, e.g. "GE" with target 5.0 gives Number(GTE,
        // 5.0).
        return when (operator.lowercase()) {
            "eq" -> Operator.EQ
            "lt" -> Operator.LT
            "le" -> Operator.LTE
            "gt" -> Operator.GT
            "ge" -> Operator.GTE
            "ne" -> Operator.NEQ
            else -> {
                XMediatorLogger.warning(tag = CappingLogTags.TAG) {
                    "Unknown operator: $operator"
                }
                // This returns from parseNumberPredicate directly, so let never runs for an
                // unknown operator.
                return null
            }
        }.let { op ->
            Condition.Predicate.Number(op, target)
        }
    }
}
