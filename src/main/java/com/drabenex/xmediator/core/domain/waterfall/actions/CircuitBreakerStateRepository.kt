/*
 * Persists the breaker's two values; each save replaces both, so a reset is save(0, 0L).
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

/** Failure count and open-until time (ms) of the waterfall circuit breaker. */
interface CircuitBreakerStateRepository {
    suspend fun getFailures(): Int

    suspend fun getOpenUntil(): Long

    suspend fun save(failures: Int, openUntil: Long)
}
