/*
 * Value object that describes one load attempt.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities

import com.drabenex.xmediator.core.domain.core.TimeSource

/**
 * One ad load lifecycle: its id, the attempt number within its placement and when it started;
 * loadTime, once set, fixes the reported load duration.
 */
data class AdLifecycle(
    val lifecycleId: String,
    val attempt: Int,
    val timeProvider: TimeSource,
    val loadTime: Long? = null,
) {
    /**
     * startTime is read once, at construction. Because it is not a constructor property, copy()
     * builds a new instance and reads the clock again.
     */
    val startTime: Long = timeProvider.now()
}
