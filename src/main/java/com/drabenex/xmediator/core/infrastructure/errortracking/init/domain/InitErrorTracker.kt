/*
 * invoke writes an init failure directly to CrashRepository as a report with no stack trace. The
 * report is stamped with the current toggles, the thread count and the A/B tracks still pending in
 * InitRepository. invoke never sends anything itself.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.init.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

/** Stores a failed init request as an "init" error report, sent with the other pending reports. */
internal class InitErrorTracker(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: CrashRepository,
) {
    operator fun invoke(message: String?) {
        // When the toggle is off, the failure is dropped, not queued.
        if (!XMediatorToggles.initErrorTrackingEnabled) return
        // timestamp is in seconds, so 12,345 ms becomes 12. CrashRepository.save also adds its own
        // date from the time provider.
        repository.save(
            ErrorReport(
                id = errorReportFactory.idProvider(),
                type = "init",
                timestamp = System.currentTimeMillis() / 1000,
                component = "init",
                message = message,
                threadCount = Thread.activeCount(),
                stacktrace = null,
                toggles = XMediatorToggles.all,
                abTests = InitRepository.pendingTracks,
            )
        )
    }
}
