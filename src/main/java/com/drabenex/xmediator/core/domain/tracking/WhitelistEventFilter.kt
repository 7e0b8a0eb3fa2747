/*
 * Allows an event only when its type is in the given list, so an empty list allows none.
 */
package com.drabenex.xmediator.core.domain.tracking

class WhitelistEventFilter(
    private val whitelist: List<TrackingEventType>,
) : AdTracking {

    override fun allows(event: TrackingEventType): Boolean {
        return whitelist.contains(event)
    }
}
