/*
 * Reports live under the app's files directory, one file per report named by its id. Saving the
 * same id again overwrites that file, and removePending deletes exactly that file.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import android.app.Application
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.ErrorReportJsonMapper.toJson
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import java.io.File

/**
 * Keeps error reports as one JSON file each until they are sent. save is synchronous so it can run
 * inside an uncaught exception handler.
 */
internal class CrashRepository(
    private val application: Application,
    private val timeProvider: TimeProvider,
) {
    private val directory: File get() = File(application.filesDir, "xm_error_reports")

    fun save(report: ErrorReport) {
        directory.mkdirs()
        // mkdirs runs first so the first save works on a fresh install. The stored JSON gains a
        // date field from the time provider, on top of the report's own fields.
        File(directory, "${report.id}.json").writeText(report.toJson().put("date", timeProvider.now()).toString())
    }

    /**
     * listFiles gives null when the directory does not exist yet, and that becomes an empty list.
     */
    fun pendingFiles(): List<File> = directory.listFiles()?.filter { it.isFile }.orEmpty()

    fun removePending(report: ErrorReport) {
        File(directory, "${report.id}.json").delete()
    }
}
