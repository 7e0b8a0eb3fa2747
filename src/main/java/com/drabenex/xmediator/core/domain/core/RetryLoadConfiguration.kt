/*
 * Selects the banner retry policy. Disabled is one shared instance, and ExponentialBackoff carries
 * its delays in ms.
 */
package com.drabenex.xmediator.core.domain.core

/** How a failed banner load is retried: not at all, or after growing delays in ms. */
sealed class RetryLoadConfiguration {
    object Disabled : RetryLoadConfiguration()

    data class ExponentialBackoff(
        val initialDelay: Int,
        val multiplier: Float,
        val maxDelay: Int,
    ) : RetryLoadConfiguration()
}
