/*
 * Decides whether an ad request is capped by checking each rolling-window limit from the provider
 * against the ad type and ad space. The rules are read on every call and passed one by one to the
 * rule evaluator. The ids of the matching rules become the Decision. The check and its outcome are
 * both logged.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.engine

import com.drabenex.xmediator.core.api.entities.format
import com.drabenex.xmediator.core.domain.capping.domain.engine.CappingEngine
import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingRule
import com.drabenex.xmediator.core.domain.capping.domain.entities.Decision
import com.drabenex.xmediator.core.domain.capping.domain.entities.RuleMatchResult
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingRuleEvaluator
import com.drabenex.xmediator.core.domain.capping.infrastructure.repository.RollingWindowLimitProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class RuleCappingEngine(
    private val rulesRepository: RollingWindowLimitProvider,
    private val ruleEvaluator: CappingRuleEvaluator,
) : CappingEngine {

    override fun evaluate(adType: AdType, adSpace: String?): Decision {
        // The rules are read from the provider on every evaluation rather than cached, so this
        // engine keeps no copy of them.
        val rollingWindowLimits = rulesRepository.rules
        XMediatorLogger.debug(Category.capping) { describeCheck(adType, adSpace, rollingWindowLimits) }
        // Only a MATCH result counts. Any other evaluator result leaves the rule out, so that rule
        // cannot block. The provider's order is kept.
        val matchedRules = rollingWindowLimits.filter { ruleEvaluator.evaluate(it, adType, adSpace) == RuleMatchResult.MATCH }
        // blockedBy holds rule ids: with rules a, b and c where only b and c match, it is [b, c].
        // An empty list, as when there are no rules at all, means the ad is not blocked.
        val decision = Decision(matchedRules.map { it.id })
        if (matchedRules.isEmpty()) {
            XMediatorLogger.info(Category.capping) { describeNotBlocked(adType, adSpace) }
        } else {
            XMediatorLogger.info(Category.capping) { describeBlocked(adType, adSpace, decision.blockedBy) }
        }
        return decision
    }

    companion object {

        /**
         * Builds the debug text and appends the rule list through the shared format helper,
         * passing '.' as its second argument.
         */
        private fun describeCheck(adType: AdType, adSpace: String?, rules: List<CappingRule>) =
                StringBuilder()
                        .append("Engine will check ").append(adType)
                        .append(", adSpace ").append(adSpace)
                        .append(" for rules ")
                        .format(rules, '.')

        private fun describeNotBlocked(adType: AdType, adSpace: String?) =
                "Engine wouldn't block $adType, adSpace $adSpace"

        private fun describeBlocked(adType: AdType, adSpace: String?, blockedBy: List<String>) =
                StringBuilder()
                        .append("Engine would block ").append(adType)
                        .append(", adSpace ").append(adSpace)
                        .append(", by rules ")
                        .format(blockedBy, '.')
    }
}
