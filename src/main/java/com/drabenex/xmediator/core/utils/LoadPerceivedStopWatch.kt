/*
 * The watch is a nullable start time read from the TimeProvider. millis measures against it, and
 * stop clears it so the watch reads 0 until it is started again.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider

/** Measures the time an ad load (or any awaited event) takes as the user perceives it, in ms. */
class LoadPerceivedStopWatch(private val timeProvider: TimeProvider = DefaultTimeProvider()) {

    /**
     * Null means not running. A start at 1000 and a read at 1250 give 250.
     */
    private var startedAt: Long? = null

    /** Starts (or restarts) measuring: each load is measured from its own start. */
    fun start() {
        startedAt = timeProvider.now()
    }

    fun startOrRestart(): LoadPerceivedStopWatch = apply { start() }

    /** Elapsed ms since start, 0 when not started. */
    fun millis(): Long = startedAt?.let { timeProvider.now() - it } ?: 0L

    fun elapsed(): Long = millis()

    /** Returns the elapsed ms and resets, so the next load starts a new measurement. */
    fun stop(): Long = millis().also { startedAt = null }
}
