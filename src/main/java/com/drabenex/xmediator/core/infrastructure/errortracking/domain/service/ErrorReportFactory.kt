/*
 * Turns an app-exit record into an ErrorReport by mapping its numeric reason to a type/component
 * pair and a readable label, then composing a message from description, importance and status. Ids
 * come from idProvider, whose default yields a random UUID passed through short(). The
 * NativeCrashTracker reuses that provider. A/B tests are read from InitRepository's pending tracks
 * at build time, while thread count and toggles are fixed to zero and empty.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.service

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.model.ApplicationExitInfo2
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.short
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID

class ErrorReportFactory(
    private val timeProvider: TimeProvider,
) {

    private val sessionParamsRepository: InitRepository = InitRepository

    /**
     * Exposed as a function so reports built elsewhere draw ids from the same source, and each
     * call gives a fresh id.
     */
    val idProvider: () -> String = ::generateId

    fun buildReport(applicationExitInfo: ApplicationExitInfo2): ErrorReport {
        // Reason codes follow the app-exit model's own numbering
        val (type, component) = when (applicationExitInfo.reason) {
            // Reason 3 is the only one reported as type anr; 6, 7, 9, 11 and unmatched codes
            // become exit, and the rest become crash.
            3 -> "anr" to "system"
            1 -> "crash" to "exit_jvm"
            2 -> "crash" to "native"
            4 -> "crash" to "low_memory"
            5 -> "crash" to "excessive_resource"
            6 -> "exit" to "user_requested"
            7 -> "exit" to "user_stopped"
            8 -> "crash" to "dependency_died"
            9 -> "exit" to "other"
            10 -> "crash" to "signaled"
            11 -> "exit" to "permission_change"
            12 -> "crash" to "initialization_failure"
            else -> "exit" to "unknown"
        }

        XMediatorLogger.debug(Category("APP-EXIT-REPORTER")) { "Building application exit report: $applicationExitInfo" }
        return ErrorReport(
            id = idProvider(),
            type = type,
            timestamp = applicationExitInfo.timestamp,
            component = component,
            message = buildString {
                append("Process exit: ${reasonToString(applicationExitInfo.reason)}")
                applicationExitInfo.description?.let { append(" - $it") }
                // For example, reason 2 with description "abort" gives "Process exit: CRASH_NATIVE
                // - abort [importance=…, status=…]"; without a description the dash part is
                // dropped.
                append(" [importance=${applicationExitInfo.importance}, status=${applicationExitInfo.status}]")
            },
            threadCount = 0,
            stacktrace = applicationExitInfo.trace,
            toggles = emptySet(),
            abTests = sessionParamsRepository.pendingTracks,
        )
    }

    companion object {
        /**
         * Unmatched codes keep their number, so 99 becomes UNKNOWN(99) and the message still shows
         * the raw reason.
         */
        private fun reasonToString(reason: Int): String = when (reason) {
            3 -> "ANR"
            1 -> "CRASH"
            2 -> "CRASH_NATIVE"
            4 -> "LOW_MEMORY"
            5 -> "EXCESSIVE_RESOURCE_USAGE"
            6 -> "USER_REQUESTED"
            7 -> "USER_STOPPED"
            8 -> "DEPENDENCY_DIED"
            9 -> "OTHER"
            10 -> "SIGNALED"
            11 -> "PERMISSION_CHANGE"
            12 -> "INITIALIZATION_FAILURE"
            else -> "UNKNOWN($reason)"
        }
        private fun generateId(): String = UUID.randomUUID().short()
    }
}
