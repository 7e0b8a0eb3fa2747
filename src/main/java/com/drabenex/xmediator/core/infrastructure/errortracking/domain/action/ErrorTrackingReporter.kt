/*
 * Sends error reports to the error reports API and logs each one locally. Calling the reporter
 * starts one background coroutine that first hands itself to PendingErrorReportSender and then
 * sends unreported native crashes. App exits are sent separately through reportAppExits, which
 * chooses reason sets from the XMediatorToggles flags. All sends go through sendCrashReport, which
 * always logs the report and only makes a CrashReportRequest when notify is true.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.AppExitReasons
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.repository.ApplicationExitRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorTrackingTags
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashTracker
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ErrorTrackingReporter(
    val scope: CoroutineScope,
    val repository: CrashRepository,
    val nativeCrashesRepository: NativeCrashTracker,
    val errorMessageBuilder: ErrorMessageBuilder,
    val errorReportsApi: ErrorReportsApi,
    val appDetails: AppDetails,
    val userPropertiesService: UserPropertiesService,
    val deviceProvider: DeviceProvider,
    val appStatusProvider: AppStatusProvider,
    val test: Boolean,
    val verbose: Boolean,
    val consentRepository: ConsentRepository3,
    val globalStatsReporter: SessionTracker,
    val appExitRepository: ApplicationExitRepository?,
) {

    init {
        val sessionParamsRepository = InitRepository
    }

    // Sends the stored reports, the unreported app exits and native crashes in the background.
    operator fun invoke() {
        // Both steps run one after the other in the same coroutine, so native crashes go out only
        // after the pending sender returns. The caller gets control back at once, without waiting
        // for either step.
        scope.launch {
            PendingErrorReportSender(this@ErrorTrackingReporter).sendPendingReports()
            reportCrashes()
        }
    }

    internal suspend fun reportAppExits(
        exits: List<ErrorReport> = emptyList(),
    ) {
        // When no exit repository was supplied, app exits are not tracked, and the method returns
        // without logging or sending anything.
        val exitTracking = appExitRepository ?: return
        // The first enabled toggle wins, checked in this order. For example, if both the crash and
        // user toggles are on, CRASH_REASONS is used. If no toggle is on, CRASH_REASONS is also
        // the default.
        val reasons = when {
            XMediatorToggles.isApplicationExitTrackingAllReasonsEnabled -> AppExitReasons.ALL
            XMediatorToggles.isApplicationExitTrackingCrashReasonsEnabled -> AppExitReasons.CRASH_REASONS
            XMediatorToggles.isApplicationExitTrackingUserExitReasonsEnabled -> AppExitReasons.USER_REASONS
            XMediatorToggles.isApplicationExitTrackingSystemExitReasonsEnabled -> AppExitReasons.SYSTEM_REASONS
            else -> AppExitReasons.CRASH_REASONS
        }

        // A null result from replace skips the whole loop. Otherwise each returned report is
        // processed in order.
        exitTracking.replace(
            reasons = reasons,
            exits = exits,
        )?.apply {
            for (report in this) {
                // The send result is ignored here, so each report is saved whether or not the
                // request succeeded or was made at all.
                sendCrashReport(report, XMediatorToggles.isApplicationExitTrackingNotify)
                appExitRepository.save(report)
            }
        }
    }

    private suspend fun reportCrashes() {
        val crashReports = nativeCrashesRepository.loadUnreportedCrashes()

        // Successes are gathered first and marked only after every send has been tried. A crash
        // whose send fails is never passed to setReported, so it stays unreported in the tracker.
        val sentReports = mutableListOf<ErrorReport>()
        for (report in crashReports) {
            // Native crashes always pass notify as true, so they are requested regardless of the
            // app exit notify toggle.
            if (sendCrashReport(report, true)) {
                sentReports.add(report)
            }
        }

        for (report in sentReports) {
            nativeCrashesRepository.setReported(report)
        }
    }

    private fun buildSendErrorMessage(
        attempt: Int,
        maxAttempts: Int,
        exception: Exception,
    ): String = buildString {
        append("Send error request failed (attempt ${attempt + 1}/$maxAttempts): ")
        append(exception.javaClass.simpleName)
        append(" - ")
        append(exception.message)
        append("\n")
        append(exception.stackTraceToString())
    }

    // Retries with exponential backoff; the final attempt lets its exception propagate.
    private suspend fun <T> retryWithBackoff(
        attempts: Int,
        initialDelay: Long,
        maxDelay: Long,
        factor: Double,
        block: suspend () -> T,
    ): T {
        var currentDelay = initialDelay
        repeat(attempts - 1) { attempt ->
            try {
                return block()
            } catch (e: Exception) {
                XMediatorLogger.error(Category.apiRequest) {
                    buildSendErrorMessage(attempt, attempts, e)
                }
                delay(currentDelay)
                currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
            }
        }
        return block()
    }

    internal suspend fun sendCrashReport(
        report: ErrorReport,
        notify: Boolean,
    ): Boolean {
        logErrorReport(report)
        // Logging happens for every report. The request is made only when notify is true, and
        // then its outcome is returned.
        if (notify) return handleRequest(CrashReportRequest(this, report)).isSuccess()
        // When notify is false, the report was only logged, yet it still counts as handled. For
        // callers such as reportCrashes, a logged-only report therefore looks the same as a
        // successful send.
        return true
    }

    private suspend fun logErrorReport(report: ErrorReport) {
        val message = errorMessageBuilder.serializeReport(report)

        // The log severity depends only on the report type, compared without case. "exit" or
        // "EXIT" logs at info, "init" at warning, and any other type, including an unexpected one,
        // logs at error.
        if (report.type.equals("exit", ignoreCase = true)) {
            XMediatorLogger.info(ErrorTrackingTags.ERROR_TRACKING) {
                message
            }
        } else if (report.type.equals("init", ignoreCase = true)) {
            XMediatorLogger.warning(ErrorTrackingTags.ERROR_TRACKING) {
                message
            }
        } else {
            XMediatorLogger.error(ErrorTrackingTags.ERROR_TRACKING) {
                message
            }
        }
    }
}
