/*
 * Groups the exponential retry delay settings that the init response can carry.
 */
package com.drabenex.xmediator.core.domain.core

/** Exponential retry policy: the delay starts at initialDelay and is multiplied on each retry up to maxDelay (ms). */
object Backoff {
    data class BackoffConfiguration(
        val initialDelay: Long,
        val multiplier: Float,
        val maxDelay: Long,
    )
}
