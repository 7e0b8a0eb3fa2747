/*
 * Finds native crashes in Android's historical process-exit list and turns those not yet reported
 * into ErrorReports. loadUnreportedCrashes reads the exits through ActivityManager, drops any
 * whose timestamp in seconds is already in a DataStore string set, and builds reports with seconds
 * timestamps. setReported later adds a report's timestamp to that set. Call setReported with a
 * report returned by loadUnreportedCrashes, since the stored key is that report's seconds value;
 * this keeps the crash from being returned again.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class NativeCrashTracker(
    private val application: Application,
    private val dataStore: DataStore<Preferences>,
    private val errorReportFactory: ErrorReportFactory,
) {
    private val reportedCrashesKey = stringSetPreferencesKey("reported_native_crashes")
    private val logTag = Category("NATIVE-REPORTER")

    suspend fun setReported(report: ErrorReport) {
        XMediatorLogger.debug(logTag) { "setReported: $report" }
        dataStore.edit {
            val timeStamp = report.timestamp.toString()
            val items = it[reportedCrashesKey].orEmpty()
            // Stores the timestamp as a string in the set, and a duplicate timestamp leaves the
            // set unchanged. Reports from loadUnreportedCrashes carry seconds, so the stored value
            // matches the filter there.
            it[reportedCrashesKey] = items + setOf(timeStamp)
        }
    }

    suspend fun loadUnreportedCrashes(): List<ErrorReport> {
        // getHistoricalProcessExitReasons needs API 30 (R), so older devices get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            XMediatorLogger.debug(logTag) { "Native crashes tracking not available for this Android version." }
            return emptyList()
        }

        val nativeCrashes = getHistoricalCrashes()
        val reportedCrashes = getReportedTimestamps()
        // Exit timestamps are in milliseconds and are divided down to seconds to match the stored
        // keys. For example, 5123 ms becomes 5, so once one crash is reported, another crash in
        // the same second is also filtered out.
        val result = nativeCrashes
            .filter { !reportedCrashes.contains(it.timestamp.div(1000).toString()) }
            .map {
                ErrorReport(
                    id = errorReportFactory.idProvider(),
                    type = "crash",
                    timestamp = it.timestamp.div(1000),
                    component = "native",
                    message = it.description,
                    threadCount = 0,
                    stacktrace = null,
                    toggles = setOf(),
                    abTests = InitRepository.pendingTracks,
                )
            }
        XMediatorLogger.debug(logTag) { "Returning ${result.size} native crashes" }
        return result
    }

    @Suppress("SwallowedException")
    @SuppressLint("NewApi")
    private fun getHistoricalCrashes(): List<ApplicationExitInfo> {
        val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            // A pid of 0 and a maximum of 0 ask for all recorded exits of this package. Only the
            // native-crash entries are kept.
            val reasons = manager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
            reasons.filter {
                it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE
            }
        } catch (e: SecurityException) {
            XMediatorLogger.warning(logTag) {
                "Unable to read historical process exit reasons: ${e.message} / ${e.localizedMessage}"
            }
            emptyList()
        } catch (e: Exception) {
            XMediatorLogger.warning(logTag) {
                "Unexpected error reading historical process exit reasons: ${e.message} / ${e.localizedMessage}"
            }
            emptyList()
        }
    }

    /**
     * Reads one snapshot of the preferences; a missing key or an empty flow gives an empty set.
     */
    private suspend fun getReportedTimestamps(): Set<String> = dataStore
        .data
        .map { it[reportedCrashesKey] }
        .firstOrNull().orEmpty()
}
