/*
 * Holds fixed start and end bounds plus a mutable last-shown value.
 */
package com.drabenex.xmediator.core.domain.banner

class TimeRange(val start: Long, val end: Long) {
    /**
     * Starts at zero and is the only field callers can reassign.
     */
    var lastShown: Long = 0L
}
