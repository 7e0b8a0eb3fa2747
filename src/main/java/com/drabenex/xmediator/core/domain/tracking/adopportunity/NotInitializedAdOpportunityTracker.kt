/*
 * Drops every ad opportunity event without tracking it. A warning is logged only when the ad
 * opportunity event tracker toggle is enabled.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class NotInitializedAdOpportunityTracker : AdOpportunityTracker {

    override suspend fun track(event: AdOpportunityEvent) {
        // With the toggle off, the event is discarded and no log entry is written.
        if (!XMediatorToggles.isAdOpportunityEventTrackerEnabled) return
        XMediatorLogger.warning(Category.adOpportunity) { notInitializedMessage(event) }
    }

    private fun notInitializedMessage(event: AdOpportunityEvent) = "Service not initialized, event not tracked: $event"
}
