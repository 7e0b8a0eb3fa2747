/*
 * Tracks a retry delay that grows by the multiplier on every load after the first, capped at
 * multiplier^maxExponent × base. getExpiry reports the milliseconds left before the last attempt's
 * delay ends, and clear restores the base delay.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryConfig
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import kotlin.math.max
import kotlin.math.pow

class ExponentialBackoffTimer(
    private val retry: RetryConfig
) : AdRepositoryLifecycle {

    private var delayMillis = retry.baseDelayMillis
    private var lastAttemptTime: Long? = null
    private val timeProvider: TimeProvider2 = DefaultTimeProvider()

    override fun load() {
        if (lastAttemptTime != null) {
            delayMillis = (delayMillis * retry.multiplier * 1.0).coerceAtMost(
                retry.multiplier.toDouble()
                    .pow(retry.maxExponent) * retry.baseDelayMillis
            ).toLong()
        }
        lastAttemptTime = timeProvider.nowMillis()
    }

    /**
     * With no attempt recorded, this returns the current clock reading and stores it as the
     * attempt time, so the next load grows the delay.
     */
    override fun getExpiry(): Long = lastAttemptTime?.let {
            max(0L, it + delayMillis - timeProvider.nowMillis())
        } ?: timeProvider.nowMillis().also { lastAttemptTime = it }

    override fun clear() {
        delayMillis = retry.baseDelayMillis
        lastAttemptTime = null
    }
}
