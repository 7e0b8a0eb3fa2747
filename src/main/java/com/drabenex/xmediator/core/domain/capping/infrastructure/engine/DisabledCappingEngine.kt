/*
 * Fallback capping engine that never blocks: every evaluation returns a Decision with an empty
 * blockedBy list. It keeps no state, so it is a single shared object.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.engine

import com.drabenex.xmediator.core.domain.capping.domain.engine.CappingEngine
import com.drabenex.xmediator.core.domain.capping.domain.entities.Decision
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object DisabledCappingEngine : CappingEngine {

    override fun evaluate(adType: AdType, adSpace: String?): Decision {
        // The warning is logged only while the capping toggle is on, when the message reports the
        // engine as not initialized; with the toggle off, this fallback stays silent.
        if (XMediatorToggles.isCappingEnabled) {
            XMediatorLogger.warning(Category.capping) { describeNotInitialized(adType, adSpace) }
        }
        return Decision(blockedBy = listOf())
    }

    private fun describeNotInitialized(adType: AdType, adSpace: String?) =
        "Engine not initialized, but trying to check capping of $adType, adSpace $adSpace"
}
