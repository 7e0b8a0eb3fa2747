/*
 * Pausable countdown like DelayedCallback, but driven by a Boolean visibility flow: each changed
 * value resumes the timer on true and pauses it on false. The callback is a public property set
 * apart from start, and completed becomes true after it fires. stop clears the callback and
 * cancels the supplied coroutine context as well as the job.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class VisibilityTimer(
    private val coroutineContext: CoroutineContext,
    private val taskName: String,
    private val uuid: String,
    visibilityState: Flow<Boolean>
) {

    private val delayMs = 200L
    /**
     * The flow collector and every countdown job are launched in this one scope.
     */
    private val scope = CoroutineScope(coroutineContext)
    private val remainingMs = AtomicLong(0L)
    private var resumed = true
    private var job: Job? = null
    var callback: (() -> Unit)? = null
    var completed = false

    init {
        visibilityState
            .distinctUntilChanged()
            .onEach { isVisible ->
                if (isVisible) {
                    resume()
                }else {
                    pause()
                }
            }
            .launchIn(scope)
    }

    fun stop() {
        callback = null
        remainingMs.set(0)
        job?.takeIf { it.isActive }?.let {
            log { stoppedMessage() }
            job?.cancel()
        }
        coroutineContext.cancel()
    }

    fun start(timeMs: Long) {
        job?.cancel()
        remainingMs.set(timeMs)
        // completed is reset on each start, so it reflects only the latest countdown.
        completed = false
        if (resumed) {
            log { scheduledMessage(timeMs) }
            // Counts down in delayMs steps; a pause cancels the job but keeps the remaining time
            job = scope.launch {
                while (remainingMs.get() > 0L) {
                    delay(delayMs)
                    remainingMs.addAndGet(-delayMs)
                }
                log { triggeringMessage() }
                callback?.invoke()
                // completed is set only after the callback returns. The stop that follows clears
                // the callback, so later visibility changes cannot restart the timer.
                completed = true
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
        // With no callback set, resume only flips the flag, so a banner that becomes visible
        // before the callback is assigned does not start counting.
        if (job?.isActive != true && callback != null) {
            start(remainingMs.get())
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
