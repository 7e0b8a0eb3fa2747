/*
 * Runs one callback after a delay on a coroutine scope, counting down in 200 ms ticks so that the
 * time still left survives a pause. schedule stores the callback and the remaining time, but it
 * starts the countdown only while the timer is resumed. pause cancels the countdown job and keeps
 * both values, and resume schedules again with whatever time is left. App visibility updates are
 * passed to a VisibilityHandler for this timer, collected in the scope from the moment the timer
 * is built. stop clears the callback and the time, so a later resume has nothing to run.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.autoloadingAd
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class ResumableTimer(
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
    private val taskName: String,
    private val uuid: String,
) {
    private var job: Job? = null
    private var pendingCallback: (() -> Unit)? = null
    private val tickInterval = 200L
    private val remainingTime = AtomicLong(0L)
    private var resumed = true

    init {
        AppVisibilityState().visibility
            .onEach(VisibilityHandler(this))
            .launchIn(coroutineScope)
    }

    fun schedule(
        delayMs: Long,
        callback: () -> Unit,
    ) {
        // An earlier countdown is dropped, so only the latest callback stays pending.
        job?.cancel()
        remainingTime.set(delayMs)
        pendingCallback = callback

        // While paused, only the time and callback are stored, and resume starts the countdown
        // later.
        if (resumed) {
            log { "Scheduling $taskName in $delayMs ms" }
            job =
                coroutineScope.launch {
                    // Count down in ticks so a pause keeps the time still left
                    while (remainingTime.get() > 0L) {
                        // Time is taken off only after a full tick, so a 500 ms delay fires after
                        // three ticks, about 600 ms, and a pause in the middle of a tick leaves
                        // that tick uncounted.
                        delay(tickInterval)
                        remainingTime.addAndGet(-tickInterval)
                    }
                    log { TriggerLoop.triggerMessage(taskName) }
                    callback()
                    // Clearing the callback after it has run keeps a later resume from firing it a
                    // second time.
                    stop()
                }
        }
    }

    fun stop() {
        pendingCallback = null
        remainingTime.set(0L)
        // The log and cancel happen only for an active countdown, but the callback and time are
        // cleared either way.
        job?.takeIf { it.isActive }?.let {
            log { "$taskName has been stopped" }
            job?.cancel()
        }

    }

    fun pause() {
        log { "$taskName is now paused" }
        resumed = false
        job?.cancel()
    }

    fun resume() {
        log { "$taskName is now resumed" }
        resumed = true
        // Skips rescheduling while a countdown is still running, for example on a resume without a
        // pause before it.
        if (job?.isActive != true) {
            pendingCallback?.let { callback ->
                schedule(remainingTime.get(), callback)
            }
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.autoloadingAd) {
            "($uuid) ${message()}"
        }
    }

    private object TriggerLoop {

        fun triggerMessage(taskName: String): String = buildString {
            append("Triggering ")
            append(taskName)
            append("...")
        }
    }
}
