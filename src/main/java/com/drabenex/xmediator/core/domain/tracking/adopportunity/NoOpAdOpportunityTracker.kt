/*
 * Ignores every opportunity event and, through the interface defaults, start and stop as well.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent

/** Tracker for ads whose opportunities are not reported (banner, native or toggle off). */
class NoOpAdOpportunityTracker : AdOpportunityTracker {
    override suspend fun track(event: AdOpportunityEvent) {
    }
}
