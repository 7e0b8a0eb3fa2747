/*
 * Holds a retry delay that multiplies on each load up to a cap, but only after getExpiry has
 * reported a finished wait. The backoffPending flag links the two calls: load sets it, and
 * getExpiry clears it once zero milliseconds remain or when no attempt is recorded. clear returns
 * everything to the base delay.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryConfig
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import kotlin.math.max
import kotlin.math.pow

/**
 * Exponential backoff whose delay only grows again on [load] after a wait
 * has been seen to expire through [expiry].
 */
internal class ExponentialBackoffGate(
    private val retry: RetryConfig
) : AdRepositoryLifecycle {
    
    private var delayMillis = retry.baseDelayMillis
    private var lastAttemptTime: Long? = null
    /**
     * True from a load until getExpiry sees the wait end; while true, further loads keep the delay
     * unchanged.
     */
    private var backoffPending = false
    private val timeProvider: TimeProvider2 = DefaultTimeProvider()
    
    override fun load() {
        if (lastAttemptTime == null) {
            backoffPending = true
        } else if (!backoffPending) {
            // Cap is multiplier^maxExponent × base; with base 1000, multiplier 2, maxExponent 3,
            // delays go 1000, 2000, 4000, 8000, then stay at 8000.
            delayMillis = (delayMillis * retry.multiplier * 1.0).coerceAtMost(
                retry.multiplier.toDouble()
                    .pow(retry.maxExponent) * retry.baseDelayMillis
            ).toLong()
            backoffPending = true
        }
        lastAttemptTime = timeProvider.nowMillis()
    }

    override fun getExpiry(): Long = lastAttemptTime?.let {
            max(0L, it + delayMillis - timeProvider.nowMillis()).also { remaining ->
                if (remaining == 0L) {
                    backoffPending = false
                }
            }
        } ?: timeProvider.nowMillis().also {
            backoffPending = false
        }

    override fun clear() {
        delayMillis = retry.baseDelayMillis
        lastAttemptTime = null
        backoffPending = false
    }
}
