/*
 * An instance is a suspend function, so it runs when invoked. It builds an ErrorTrackingPayload
 * from the reporter's providers and the report, posts it through ErrorReportsApi, and throws on an
 * unsuccessful response so the caller sees failure as an exception. The report supplies only the
 * error details and its A/B tests. Everything else is read at send time, not when the error
 * happened.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppDto
import com.drabenex.xmediator.core.infrastructure.dto.toDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfo
import com.drabenex.xmediator.core.infrastructure.dto.toSnapshotDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorDetailsDto
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorTrackingPayload
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository

/** Sends one error report with the current app, device, user, consent and lifetime stats; a non-2xx response fails. */
internal class CrashReportRequest(
    private val reporter: ErrorTrackingReporter,
    private val report: ErrorReport,
) : suspend () -> Unit {

    override suspend fun invoke() {
        // with(reporter) lets the arguments read the reporter's providers and flags directly. With
        // no current init, the session id is an empty string. Lifetime stats come from a fresh
        // global stats report built for an SDK event.
        val payload = with(reporter) {
            ErrorTrackingPayload(
                sessionId = InitRepository.currentInit?.session?.id.orEmpty(),
                app = appDetails.toAppDto(),
                sdk = appDetails.toSdkInfo(),
                appStatus = AppStatusDto.fromDomain(appStatusProvider.get()),
                userProperties = UserPropertiesDto.fromDomain(userPropertiesService.userProperties),
                test = test,
                verbose = verbose,
                device = DeviceDto.fromDomain(deviceProvider.getDevice()),
                errorDetails = ErrorDetailsDto.fromDomain(report),
                consentInformation = ConsentDto.fromDomain(consentRepository.getConsent()),
                lts = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.SDK_EVENT).lifetimeStatsReport.toSnapshotDto(),
                abTests = report.abTests?.map { it.toDto() },
            )
        }
        val response = reporter.errorReportsApi.sendError(payload)
        // error() throws IllegalStateException carrying the code and the message, such as "503 -
        // Service Unavailable". Any 2xx response returns normally.
        if (!response.isSuccessful) error("${response.code()} - ${response.message()}")
    }
}
