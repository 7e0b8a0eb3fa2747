/*
 * Bundles a timestamp, an enabled flag and an optional retry count.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import kotlin.time.Duration

class InitStatus(
    val timestamp: Duration,
    val enabled: Boolean,
    /**
     * Nullable, so it may be null, separately from zero.
     */
    val retryCount: Int?,
)
