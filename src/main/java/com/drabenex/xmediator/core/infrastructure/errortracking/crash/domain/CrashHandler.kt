/*
 * start saves whatever default handler exists and installs this one in its place. On each uncaught
 * throwable it asks the configuration for a matching rule and records the crash through
 * CrashErrorTracker only when a rule matches. It then forwards the throwable to the saved handler.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorTrackingConfiguration
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.CrashErrorTracker
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Uncaught exception handler that records crashes going through SDK code, then hands every crash
 * to the handler that was installed before.
 */
internal class CrashHandler(
    private val crashErrorTracker: CrashErrorTracker,
    private val configuration: ErrorTrackingConfiguration,
) : Thread.UncaughtExceptionHandler {
    val started = AtomicBoolean(false)
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun start() {
        // Saved before being replaced so that the crash still reaches the earlier handler. If no
        // handler was set, forwarding is skipped.
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Recording must never replace the original crash, so its own failures are dropped.
        runCatching { configuration.ruleFor(throwable)?.let { crashErrorTracker.recordCrash(throwable, it) } }
        previous?.uncaughtException(thread, throwable)
    }
}
