/*
 * A field-for-field copy of ErrorReport. fromDomain passes each value positionally in constructor
 * order, so reordering the constructor would still compile but swap same-typed fields such as type
 * and component.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.google.gson.annotations.SerializedName

/** The error part of an error tracking request. */
internal class ErrorDetailsDto(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("component") val component: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("threads_count") val threadCount: Int?,
    @SerializedName("stacktrace") val stacktrace: String?,
    @SerializedName("toggles") val toggles: Set<String>?,
) {
    companion object {
        /**
         * abTests is not copied here, because CrashReportRequest sends it as its own part of the
         * payload.
         */
        fun fromDomain(report: ErrorReport) = ErrorDetailsDto(
            report.id, report.type, report.timestamp, report.component, report.message,
            report.threadCount, report.stacktrace, report.toggles,
        )
    }
}
