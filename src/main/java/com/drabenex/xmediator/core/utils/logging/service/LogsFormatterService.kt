/*
 * Builds one log line from a pattern that holds %{name} placeholders and fills each one from an
 * ordered list of sources. The first source is the values of the current call: category, both
 * level forms, the message and the timestamp fields. Next come the environment values that init
 * stores in extraValues. After that come a few values computed at the moment of substitution, and
 * anything left over becomes UNKNOWN. Until init has run, names such as app_version resolve to
 * "#". The two date formats and the map are shared by every call, so the formats are used only
 * under their own lock.
 */
package com.drabenex.xmediator.core.utils.logging.service

import android.app.Application
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.initialization.InitializationContext
import com.drabenex.xmediator.core.domain.tracking.TrackingDataSource
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

internal class LogsFormatterService(
    private val isTest: Boolean,
    private val isVerbose: Boolean,
    private val appDetails: AppDetails,
    private val application: Application,
    private val timeProvider: TimeProvider2,
    private val userPropertiesService: UserPropertiesService,
    private val xifaProvider: TrackingDataSource,
    private val sessionParamsRepository: InitializationContext,
    private val deviceProvider: DeviceProvider,
) {

    /**
     * SimpleDateFormat is not thread-safe, and these instances are shared by every format call, so
     * each use holds the instance's lock.
     */
    private val timestampFormat = SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH)
    /**
     * Gives the seconds and milliseconds run together, so 12:30:07.045 formats as "07045".
     */
    private val millisFormat = SimpleDateFormat("ssSSS", Locale.ENGLISH)
    /**
     * Only init writes to this map and format reads it, so a concurrent map lets calls on other
     * threads read while init is filling it.
     */
    private val extraValues = ConcurrentHashMap<String, String>()

    fun format(
        pattern: String,
        timestamp: Long?,
        level: Level,
        category: String,
        message: String,
    ): String {
        // When the toggle is on, every line or paragraph break character becomes " | " so that one
        // entry stays on one line. CR and LF are replaced separately, so "a\r\nb" becomes "a |  |
        // b".
        val sanitizedMessage =
            if (XMediatorToggles.isFormatterReplaceNewLinesEnabled)
                message
                    .replace("\n", " | ")
                    .replace("\u000B", " | ")
                    .replace("\u000C", " | ")
                    .replace("\r", " | ")
                    .replace("\u0085", " | ")
                    .replace("\u2028", " | ")
                    .replace("\u2029", " | ")
            else message

        // These per-call values take priority over both extraValues and the dynamic fallbacks for
        // the same name.
        val data: MutableMap<String, String> = mutableMapOf(
            "category" to category,
            "rfc3164_level" to level.toRfcCode(),
            "level" to level.toReadableName(),
            "message" to sanitizedMessage,
        )

        // With a null timestamp these keys stay out of data, so their placeholders fall through to
        // the clock-based branch further down.
        if (timestamp != null) {
            data["rfc3164_timestamp"] = synchronized(timestampFormat) { timestampFormat.format(timestamp) }
            data["millis"] = synchronized(millisFormat) { millisFormat.format(timestamp) }
        }

        // Matches "%{", then one or more characters other than "}", then "}". "%{}" and an
        // unclosed "%{level" are not matched and stay in the output literally.
        val variablePattern = Pattern.compile("""%\{([^}]+)\}""")
        val matcher = variablePattern.matcher(pattern)
        val result = StringBuffer()
        while (matcher.find()) {
            val varName = matcher.group(1)

            // Group 1 is not optional in the regex, so it has a value for every successful find.
            if (varName != null) {
                // First find the value in caller provided parameters
                var value = data[varName]
                // Next in global environment data
                if (value == null) {
                    value = extraValues[varName]
                    // Then next in predefined dynamic values
                    if (value == null) {
                        // Computed again for each placeholder, so two timestamp placeholders in
                        // one pattern may read different times. For an appId of "abc-123",
                        // session_id_short gives "123", and an id with no dash is kept whole.
                        value = when (varName) {
                            "rfc3164_timestamp" -> synchronized(timestampFormat) { timestampFormat.format(timeProvider.now()) }
                            "millis" -> synchronized(millisFormat) { millisFormat.format(timeProvider.now()) }
                            "user_id" -> userPropertiesService.userProperties.userId ?: ""
                            "session_id_short" -> sessionParamsRepository.appId.substringAfterLast("-")
                            "session_id" -> sessionParamsRepository.appId
                            else -> null
                        }
                        // Finally # if no value given
                        if (value == null) {
                            value = UNKNOWN
                        }
                    }
                }
                // Quoting makes any "$" or "\" inside a value appear literally instead of being
                // read as a group reference.
                matcher.appendReplacement(result, Matcher.quoteReplacement(value))
            }
        }
        // Copies the text after the last placeholder, so a pattern with no placeholders is
        // returned unchanged.
        matcher.appendTail(result)

        return result.toString()
    }

    /**
     * Fills the environment values read by format. Calling it again overwrites every key, and
     * readPending and getDevice are each called twice.
     */
    suspend fun init() {
        extraValues["test"] = isTest.toString()
        extraValues["verbose"] = isVerbose.toString()
        extraValues["platform"] = "Android"
        extraValues["app_version"] = appDetails.appVersion
        extraValues["sdk_version"] = appDetails.sdkVersion
        extraValues["app_key"] = appDetails.appKey
        extraValues["device_type"] = deviceProvider.getDevice().deviceType
        extraValues["os_version"] = deviceProvider.getDevice().osVersion
        extraValues["country"] = getDeviceCountry(application)
        extraValues["xifa"] = xifaProvider.readPending()
        extraValues["xifa_short"] = xifaProvider.readPending().substringAfterLast("-")
    }

    companion object {
        /**
         * Used for any placeholder name that no source resolves.
         */
        const val UNKNOWN = "#"
    }
}
