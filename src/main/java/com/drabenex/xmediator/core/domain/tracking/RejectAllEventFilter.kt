/*
 * Implements allows by returning false for every tracking event type.
 */
package com.drabenex.xmediator.core.domain.tracking

class RejectAllEventFilter : AdTracking {

    override fun allows(event: TrackingEventType): Boolean {
        return false
    }
}
