package com.drabenex.xmediator.core.domain.capping.infrastructure.engine

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.capping.domain.engine.CappingEngine
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Implementation of [CappingEngine] that delegates work to [DisabledCappingEngine] or to [RuleCappingEngine] depending on
 * feature toggle state at the moment of the check.
 */
internal class SwitchingCappingEngine : CappingEngine {

    /**
     * The toggle is read on every call, so a change takes effect on the next check without
     * rebuilding this engine.
     */
    override fun evaluate(adType: AdType, adSpace: String?) =
        when {
            // The rule engine is taken from the container only on this branch, so a lazy value is
            // not read while capping is off.
            XMediatorToggles.isCappingEnabled ->
                DependencyContainer.cappingEngine
            else ->
                DisabledCappingEngine
        }.evaluate(adType, adSpace)
}
