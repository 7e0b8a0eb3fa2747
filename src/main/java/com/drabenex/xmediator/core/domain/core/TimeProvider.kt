/*
 * Defines the clock used across the SDK, with a system-backed default and aliases for the same
 * types.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * Source of the current wall-clock time in epoch milliseconds; injected so tests can fix the time.
 */
interface TimeProvider {
    fun now(): Long

    /**
     * Returns now() unless an implementation overrides it.
     */
    fun nowMillis(): Long = now()
}

class DefaultTimeProvider : TimeProvider {
    override fun now(): Long = System.currentTimeMillis()
}

typealias TimeProvider2 = TimeProvider

typealias TimeSource = TimeProvider

typealias SystemTimeProvider = DefaultTimeProvider
