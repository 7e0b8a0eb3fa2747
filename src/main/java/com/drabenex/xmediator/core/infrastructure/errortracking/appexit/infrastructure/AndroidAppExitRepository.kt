/*
 * Decides which of the process exits Android has recorded for this app should be reported, and
 * remembers reported exits in DataStore. replace reads the exits through AppExitInfoMapper and
 * drops those whose timestamp string is already stored. It then builds a report for each remaining
 * exit with the factory. Reports matching a trace the caller already holds are saved as reported.
 * Of the other non-crash exits, all but the newest are saved as reported too. The stored set only
 * grows, so it carries across calls and launches.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.infrastructure

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.android.xmediator.device_properties.device.software.ErrorMessages
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.AppExitReasons
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.model.ApplicationExitInfo2
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.repository.ApplicationExitRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlin.math.abs

internal class AndroidAppExitRepository(
    private val application: Application,
    private val dataStore: DataStore<Preferences>,
    private val errorReportFactory: ErrorReportFactory,
) : ApplicationExitRepository {

    /**
     * Timestamps of reported exits, kept as strings in a set so that saving one timestamp twice
     * leaves a single entry.
     */
    internal val reportedKeysKey: Preferences.Key<Set<String>> = stringSetPreferencesKey("reported_application_exits")

    private val logTag = Category("APP-EXIT-REPORTER")

    override suspend fun save(report: ErrorReport) {
        XMediatorLogger.debug(logTag) { "setReported: $report" }
        // The read and the write happen in one edit transaction, so concurrent saves through this
        // DataStore do not drop each other's keys. A missing key starts from an empty set.
        dataStore.edit { preferences -> preferences[reportedKeysKey] = (preferences[reportedKeysKey] ?: emptySet()) + report.timestamp.toString() }
    }

    override suspend fun replace(
        nameOfTypesToIgnore: Set<Int>,
        existingTraces: List<ErrorReport>
    ): List<ErrorReport> {
        // This set becomes the reasons to keep, and it is compared against the mapped SDK reason
        // codes. An empty set keeps every exit.
        val exits = readHistoricalExits(nameOfTypesToIgnore)
        val reportedKeys = loadReportedKeys()

        // Filter out already reported exits
        val unreportedExits = exits.filter { info ->
            !reportedKeys.contains(info.timestamp.toString())
        }

        val exitErrors = unreportedExits.map { info ->
            val report = errorReportFactory.buildReport(info)
            info to report
        }

        // Separate duplicates from novel exits
        val (duplicates, candidates) = exitErrors.partition { (_, report) ->
            isDuplicate(report, existingTraces)
        }

        // Reports that match a trace the caller already holds are recorded and left out of the
        // result.
        duplicates.forEach { (_, report) ->
            save(report)
            XMediatorLogger.debug(logTag) { "Marking duplicate exit error as reported: ${report.type} at ${report.timestamp}" }
        }

        // Process non-duplicate exits: keep all crashes, only latest non-crashes
        val (crashes, nonCrashes) = candidates.partition { (info, _) ->
            AppExitReasons.crashReasons.contains(info.reason)
        }

        // Only the newest non-crash exit is returned. For example, a crash at 100 and non-crashes
        // at 200 and 300 return the crash and the 300 exit, while the 200 exit is saved as
        // reported.
        val latestNonCrash = nonCrashes.maxByOrNull { (info, _) -> info.timestamp }
        val olderNonCrashes = if (latestNonCrash != null) {
            // Removal compares whole (info, report) pairs by equality, so any pair equal to the
            // latest is dropped as well.
            nonCrashes.filter { exit -> exit != latestNonCrash }
        } else {
            emptyList()
        }

        olderNonCrashes.forEach { (_, report) ->
            save(report)
            XMediatorLogger.debug(logTag) { "Marking older non-crash exit as reported: ${report.type} at ${report.timestamp}" }
        }

        val filteredExitsObjects = crashes.map { (_, report) -> report } + listOfNotNull(latestNonCrash?.second)
        XMediatorLogger.debug(logTag) {
            "Returning ${filteredExitsObjects.size} application exit events " +
                    "(${duplicates.size} duplicates, ${olderNonCrashes.size} older non-crash exits marked as reported)"
        }
        return filteredExitsObjects
    }

    private suspend fun loadReportedKeys(): Set<String> {
        // firstOrNull takes a single snapshot of the preferences. A missing key or an empty flow
        // both give an empty set.
        return dataStore.data.map { preferences ->
            preferences[reportedKeysKey] ?: emptySet()
        }.firstOrNull() ?: emptySet()
    }

    /**
     * A SecurityException or any other failure is logged and gives an empty list, so replace then
     * returns nothing and saves nothing.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun readHistoricalExits(reasonsToInclude: Set<Int>?): List<ApplicationExitInfo2> {
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            // Passing 0 for pid and maxNum asks for every recorded exit of any process of this
            // package.
            val exits = activityManager.getHistoricalProcessExitReasons(
                application.packageName,
                0,
                0
            )
            val filteredList = exits.map { AppExitInfoMapper.toExitEvent(it) }
            if (!reasonsToInclude.isNullOrEmpty()) {
                filteredList.filter { reasonsToInclude.contains(it.reason) }
            } else {
                filteredList
            }
        } catch (e: SecurityException) {
            XMediatorLogger.warning(logTag) { "Unable to read historical process exit reasons: ${e.message} / ${e.localizedMessage}" }
            emptyList()
        } catch (e: Exception) {
            XMediatorLogger.warning(logTag) { ErrorMessages.describe(e, StringBuilder("Unexpected error reading historical process exit reasons: ")) }
            emptyList()
        }
    }

    /**
     * Checks if the error report is a duplicate of any existing trace.
     * Duplicates are determined by matching error type and timestamp within 5 seconds.
     */
    private fun isDuplicate(errorReport: ErrorReport, existingTraces: List<ErrorReport>): Boolean {
        for (trace in existingTraces) {
            // Types match ignoring case, and the first trace within range ends the search. For
            // example, ANR at 1004 against anr at 1000 gives a gap of 4 and counts as a duplicate,
            // while 1006 gives 6 and does not.
            if (errorReport.type.equals(trace.type, ignoreCase = true)) {
                val timeDiff = abs(errorReport.timestamp - trace.timestamp)
                // Consider it a duplicate if same type and within 5 seconds
                if (timeDiff <= 5) {
                    XMediatorLogger.debug(logTag) { "Skipping duplicate exit error: ${errorReport.type} at ${errorReport.timestamp} (already reported at ${trace.timestamp}, diff: ${timeDiff}s)" }
                    return true
                }
            }
        }
        return false
    }
}
