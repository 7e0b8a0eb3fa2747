/*
 * Reads stored error reports and sends each one through the owning ErrorTrackingReporter. Reports
 * that were sent successfully are then removed from storage. After that, the owner is asked to
 * report application exits.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import android.os.Build
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.ErrorReportJsonMapper
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileReader

internal class PendingErrorReportSender(
    private val owner: ErrorTrackingReporter
) {

    suspend fun sendPendingReports() {
        val reports = readPendingReports()
        // A report is removed only when sendCrashReport returns true. Failed reports stay stored
        // for the next call.
        reports.filter { owner.sendCrashReport(it, notify = true) }
            .forEach { report ->
                owner.repository.removePending(report)
            }
        // At last, report any application exit reasons
        if (XMediatorToggles.isApplicationExitTrackingEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up with the toggle on, every read report goes to reportAppExits,
            // including those just sent. In any other case it is called with no arguments.
            owner.reportAppExits(reports)
        } else {
            owner.reportAppExits()
        }
    }

    private fun readPendingReports(): List<ErrorReport> {
        // If listing pending files fails, the result is an empty list. A file that fails to parse
        // is deleted and skipped. Any other exception thrown while reading a file escapes to
        // runCatching and drops every report read in that call.
        return runCatching {
            owner.repository.pendingFiles().mapNotNull { file: File ->
                try {
                    FileReader(file).use {
                        val json = JSONObject(it.readText())
                        with(ErrorReportJsonMapper) {
                            // The current time in seconds stands in for a stored report that has
                            // no "timestamp_seconds".
                            json.parseErrorReport(System.currentTimeMillis() / 1000)
                        }
                    }
                } catch (exception: JSONException) {
                    file.delete()
                    null
                }
            }
        }.getOrDefault(emptyList())
    }
}
