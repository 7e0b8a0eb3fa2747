/*
 * AdTracking implementation that lets every event type through and drops none.
 */
package com.drabenex.xmediator.core.domain.tracking

class FallbackTracking : AdTracking {

    /**
     * Used when no sampling list is configured, so every event type is tracked.
     */
    override fun allows(event: TrackingEventType): Boolean = true
}
