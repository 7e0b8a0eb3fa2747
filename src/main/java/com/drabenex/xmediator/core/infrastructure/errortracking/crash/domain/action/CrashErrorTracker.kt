/*
 * Turns a throwable caught under an ErrorRule into a "crash" ErrorReport and saves it through
 * CrashRepository so it can be sent later. Toggles and pending A/B tracks are captured at the
 * moment of the crash, not at send time.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class CrashErrorTracker(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: CrashRepository
) {

    fun recordCrash(throwable: Throwable, errorRule: ErrorRule) {
        // The message may be null. It is then left out when the report is serialized.
        val error = throwable.message
        val stacktrace = throwable.stackTrace
        // The timestamp is in seconds by integer division, e.g. 1700000000123 ms / 1000 gives
        // 1700000000. Stack frames are joined into one string with "|" between them.
        repository.save(
            report = ErrorReport(
                id = errorReportFactory.idProvider(),
                type = "crash",
                timestamp = System.currentTimeMillis() / 1000,
                component = errorRule.component,
                message = error,
                threadCount = Thread.activeCount(),
                stacktrace = stacktrace.joinToString("|"),
                toggles = XMediatorToggles.all,
                abTests = InitRepository.pendingTracks
            )
        )
    }
}
