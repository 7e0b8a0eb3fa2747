/*
 * Single-method filter that implementations use to accept or drop tracking event types.
 */
package com.drabenex.xmediator.core.domain.tracking

/** Decides which event types are tracked for an ad type. */
interface AdTracking {
    fun allows(event: TrackingEventType): Boolean
}
