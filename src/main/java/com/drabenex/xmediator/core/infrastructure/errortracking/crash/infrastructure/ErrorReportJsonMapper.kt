/*
 * Maps ErrorReport to and from the JSON form used for stored reports. toJson writes that form, and
 * parseErrorReport reads it back with defaults for missing keys. The A/B test array format is
 * shared with ErrorMessageBuilder. Callers use these extensions inside
 * with(ErrorReportJsonMapper).
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.AbTest
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

internal object ErrorReportJsonMapper {

    /**
     * getString throws JSONException when "id" or "type" is missing. defaultTimestamp is used only
     * when "timestamp_seconds" is absent. optString and optInt return "" and 0 for missing keys,
     * so a null field written by toJson comes back as "" or 0, not null.
     */
    fun JSONObject.parseErrorReport(defaultTimestamp: Long): ErrorReport {
        // The stored date is read but not part of the report
        optLong("date", 0L).takeIf { it > 0L }?.let { Date(it) }
        return ErrorReport(
            id = getString("id"),
            type = getString("type"),
            timestamp = optLong("timestamp_seconds", defaultTimestamp),
            component = optString("component"),
            message = optString("message"),
            threadCount = optInt("threads_count"),
            stacktrace = optString("stacktrace"),
            toggles = parseToggles(optJSONArray("toggles")),
            abTests = optJSONArray("ab_tests")?.let { array ->
                (0 until array.length()).map { index ->
                    array.getJSONObject(index).run {
                        // A missing id, name or group throws. Only type has a default,
                        // "placement".
                        AbTest(
                            id = getLong("id"),
                            type = optString("type", "placement"),
                            name = getString("name"),
                            group = getString("group")
                        )
                    }
                }
            }
        )
    }

    /**
     * A null array gives null toggles, not an empty set. Duplicate entries collapse into one in
     * the Set.
     */
    private fun parseToggles(array: JSONArray?): Set<String>? =
        array?.let { json ->
            (0 until json.length()).map { json.optStringAt(it) }.toSet()
        }

    /**
     * Writes one object per test in list order. An empty list gives an empty array.
     */
    fun List<AbTest>.toJsonArray() =
        JSONArray().apply {
            forEach { abTest ->
                put(
                    JSONObject().apply {
                        put("id", abTest.id)
                        put("type", abTest.type)
                        put("name", abTest.name)
                        put("group", abTest.group)
                    }
                )
            }
        }

    /**
     * "timestamp_seconds" must match the key parseErrorReport reads. Null optional fields are
     * omitted, and the toggle set becomes a JSON array.
     */
    fun ErrorReport.toJson() =
        JSONObject().apply {
            put("id", id)
            put("timestamp_seconds", timestamp)
            put("type", type)
            putOpt("threads_count", threadCount)
            putOpt("component", component)
            putOpt("message", message)
            putOpt("stacktrace", stacktrace)
            putOpt("toggles", toggles?.let { JSONArray(it) })
            putOpt("ab_tests", abTests?.toJsonArray())
        }

    private fun JSONArray.optStringAt(index: Int) = optString(index)
}
