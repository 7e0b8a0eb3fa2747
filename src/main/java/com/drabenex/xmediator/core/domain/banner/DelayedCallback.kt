/*
 * Runs a callback once after a delay that can be paused and resumed. start launches a coroutine in
 * the given context that sleeps in delayMs steps, subtracting each step from remainingMs, then
 * invokes the callback and calls stop. pause cancels the job and stops new launches. resume
 * relaunches from whatever remainingMs holds, as long as a callback is still pending. stop drops
 * the callback, so a later resume does nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DelayedCallback(
    private val coroutineContext: CoroutineContext,
    private val taskName: String,
    private val uuid: String
) {

    private val delayMs = 200L
    private val remainingMs = AtomicLong(0L)
    private var resumed = true
    private var job: Job? = null
    private var callback: (() -> Unit)? = null

    fun stop() {
        callback = null
        remainingMs.set(0)
        job?.takeIf { it.isActive }?.let {
            log { stoppedMessage() }
            job?.cancel()
        }
    }

    fun start(timeMs: Long, callback: () -> Unit) {
        job?.cancel()
        remainingMs.set(timeMs)
        this.callback = callback
        // While paused, start only records the time and callback, and resume launches them later.
        if (resumed) {
            log { scheduledMessage(timeMs) }
            // Counts down in delayMs steps; a pause cancels the job but keeps the remaining time
            job = CoroutineScope(coroutineContext).launch {
                // The countdown moves in whole steps: start(500) goes 500, 300, 100, -100, so the
                // callback fires after 600 ms.
                while (remainingMs.get() > 0) {
                    delay(delayMs)
                    remainingMs.addAndGet(-delayMs)
                }
                log { triggeringMessage() }
                callback()
                // Calling stop after the callback clears it, so a later resume cannot fire it a
                // second time.
                stop()
            }
        }
    }

    fun pause() {
        log { pausedMessage() }
        resumed = false
        job?.cancel()
    }

    fun resume() {
        log { resumedMessage() }
        resumed = true
        if (job?.isActive != true) {
            callback?.let { start(remainingMs.get(), it) }
        }
    }

    fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($uuid) ${message()}" }
    }

    private fun stoppedMessage() = "$taskName has been stopped"
    private fun scheduledMessage(ms: Long) = "Scheduling $taskName in $ms ms"
    private fun pausedMessage() = "$taskName is now paused"
    private fun resumedMessage() = "$taskName is now resumed"
    private fun triggeringMessage() = "Triggering $taskName..."
}
