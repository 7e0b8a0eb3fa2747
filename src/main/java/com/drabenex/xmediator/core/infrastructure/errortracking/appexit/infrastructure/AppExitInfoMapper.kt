/*
 * Converts Android ApplicationExitInfo records into the SDK's ApplicationExitInfo2 model.
 * toExitEvent turns the timestamp from milliseconds into seconds and translates reason and
 * importance into the SDK's own codes and enum. It also reads the attached trace stream as UTF-8
 * text, capped at MAX_TRACE_SIZE characters. A failure while reading gives a null trace rather
 * than failing the conversion.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.infrastructure

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi
import com.drabenex.android.xmediator.device_properties.device.software.ErrorMessages
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.model.AppExitImportance
import com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.model.ApplicationExitInfo2
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.Charsets

@RequiresApi(Build.VERSION_CODES.R)
internal object AppExitInfoMapper {
    private val logTag = Category("APP-EXIT-MAPPER")

    /**
     * Character limit for a stored trace; longer traces are cut to this length and tagged with a
     * truncated marker.
     */
    private const val MAX_TRACE_SIZE = 10000

    fun toExitEvent(androidExitInfo: ApplicationExitInfo): ApplicationExitInfo2 =
        ApplicationExitInfo2(
            reason = mapReason(androidExitInfo.reason),
            timestamp = androidExitInfo.timestamp / 1000,
            importance = mapImportance(androidExitInfo.importance),
            status = androidExitInfo.status,
            trace = readTrace(androidExitInfo),
            description = androidExitInfo.description
        )

    // Maps Android exit reasons to the SDK's own reason codes
    private fun mapReason(androidExitReason: Int): Int = when (androidExitReason) {
        // Each listed Android reason gets a fixed SDK code, and any reason not listed becomes 99.
        // The repository's reason filter and crash list compare against these codes, not against
        // Android's constants.
        ApplicationExitInfo.REASON_SIGNALED -> 10
        ApplicationExitInfo.REASON_LOW_MEMORY -> 4
        ApplicationExitInfo.REASON_CRASH -> 1
        ApplicationExitInfo.REASON_CRASH_NATIVE -> 2
        ApplicationExitInfo.REASON_ANR -> 3
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> 12
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> 11
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> 5
        ApplicationExitInfo.REASON_USER_REQUESTED -> 6
        ApplicationExitInfo.REASON_USER_STOPPED -> 7
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> 8
        ApplicationExitInfo.REASON_OTHER -> 9

        else -> 99
    }

    /**
     * Any importance value not matched exactly below, including values between the listed
     * constants, becomes UNKNOWN.
     */
    private fun mapImportance(androidImportance: Int): AppExitImportance = when (androidImportance) {
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED -> AppExitImportance.CACHED
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_CANT_SAVE_STATE -> AppExitImportance.CANT_SAVE_STATE
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> AppExitImportance.FOREGROUND
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE -> AppExitImportance.FOREGROUND_SERVICE
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE -> AppExitImportance.GONE
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE -> AppExitImportance.PERCEPTIBLE
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE -> AppExitImportance.SERVICE
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING -> AppExitImportance.TOP_SLEEPING
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE -> AppExitImportance.VISIBLE
        else -> AppExitImportance.UNKNOWN
    }

    private fun readTrace(
        androidExitInfo: ApplicationExitInfo
    ): String? = try {
        // A null stream makes the method return null. Both use blocks close the reader and the
        // stream even when reading throws.
        androidExitInfo.traceInputStream?.use { inputStream ->
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).use { reader ->
                val content = reader.readText()
                // readText loads the whole trace before this check, so the cap limits what is
                // kept, not what is read. For example, 12000 characters keep the first 10000 plus
                // the marker.
                if (content.length > MAX_TRACE_SIZE) {
                    XMediatorLogger.debug(logTag) { "Trace size exceeded limit, truncating from ${content.length} to $MAX_TRACE_SIZE" }
                    content.take(MAX_TRACE_SIZE) + "\n... [truncated]"
                } else {
                    content
                }
            }
        }
    } catch (e: Exception) {
        // Any exception while reading is logged and becomes a null trace, so toExitEvent still
        // builds the event.
        XMediatorLogger.warning(logTag) { ErrorMessages.describe(e, StringBuilder("Failed to read trace input stream: ")) }
        null
    }
}
