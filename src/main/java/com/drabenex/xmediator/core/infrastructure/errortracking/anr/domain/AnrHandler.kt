/*
 * start launches one daemon watchdog thread that loops forever. Each round it posts a flag-setting
 * task to the main looper and sleeps. If the flag is still unset, it captures the main thread's
 * current stack as an AnrError, and ErrorTrackingConfiguration decides whether CrashErrorTracker
 * records it and under which component.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.app.Application
import android.os.Handler
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorTrackingConfiguration
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.CrashErrorTracker
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Watchdog: when the main thread does not run a posted task within ANR_TIMEOUT_MS and its stack is
 * in SDK code, the blocked stack is recorded once per freeze.
 */
internal class AnrHandler(
    private val application: Application,
    private val configuration: ErrorTrackingConfiguration,
    private val crashErrorTracker: CrashErrorTracker,
) {
    private val started = AtomicBoolean(false)

    fun start() {
        // getAndSet makes start idempotent: only the first call starts the thread, and later calls
        // return at once.
        if (started.getAndSet(true)) return
        val mainHandler = Handler(application.mainLooper)
        thread(name = "xm-anr-watchdog", isDaemon = true) {
            while (true) {
                // Each round gets a fresh flag, so a late answer to an earlier post cannot count
                // for this round.
                val answered = AtomicBoolean(false)
                mainHandler.post { answered.set(true) }
                Thread.sleep(ANR_TIMEOUT_MS)
                if (!answered.get()) {
                    val error = AnrError(application.mainLooper.thread.stackTrace)
                    configuration.ruleFor(error)?.let { crashErrorTracker.recordCrash(error, it) }
                    // Waits until the same post runs before starting a new round. Without this,
                    // one long freeze would be reported again every five seconds.
                    while (!answered.get()) Thread.sleep(ANR_TIMEOUT_MS)
                }
            }
        }
    }

    /**
     * Carries the main thread's stack rather than the watchdog's, so rule matching and the
     * recorded trace point at the blocked code.
     */
    private class AnrError(trace: Array<StackTraceElement>) : Throwable("Application Not Responding") {
        init {
            stackTrace = trace
        }
    }

    private companion object {
        const val ANR_TIMEOUT_MS = 5000L
    }
}
