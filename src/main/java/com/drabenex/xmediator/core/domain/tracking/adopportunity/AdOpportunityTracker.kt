/*
 * Contract for trackers of ad opportunity events. start and stop do nothing by default, so only
 * trackers that keep registry state override them.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent

interface AdOpportunityTracker {

    /**
     * Kotlin suspend function seen from Java: the continuation receives the result, and the
     * returned Object is either the result or a suspension marker.
     */
    suspend fun track(event: AdOpportunityEvent)

    /**
     * The tracked ad filled and waits to be shown; only a loaded ad object's tracker records it.
     */
    fun start() {}

    /**
     * The tracked ad was shown or destroyed, so it no longer waits.
     */
    fun stop() {}
}
