/*
 * Recomputed on every read from InitRepository.defaultRetryPolicy, so a newer init response
 * changes later retries. The delays are narrowed to Int.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration

/** The banner's retry after a failed load, following the retry policy of the last init response. */
internal object RetryConfigurationDefaults {
    val exponentialBackoff: RetryLoadConfiguration
        get() = InitRepository.defaultRetryPolicy.let {
            RetryLoadConfiguration.ExponentialBackoff(it.initialDelay.toInt(), it.multiplier, it.maxDelay.toInt())
        }
}
