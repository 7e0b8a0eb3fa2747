/*
 * Single-slot timer: scheduling again replaces any block that is still waiting.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Runs one block after a delay on the given dispatcher unless cancelled first. */
internal class DelayedBuffer(dispatcher: CoroutineDispatcher) {
    /**
     * SupervisorJob keeps the scope usable after a block throws, so later schedules still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private var job: Job? = null

    fun schedule(delayMillis: Long, block: () -> Unit) {
        job?.cancel()
        job = scope.launch {
            delay(delayMillis)
            block()
        }
    }

    fun cancel() {
        // Cancels only the waiting job; the scope stays open, so schedule can be called again.
        job?.cancel()
    }
}
