/*
 * Turns an ErrorReport into the JSON string that is sent out. Report fields go in at the top
 * level, the DeviceProvider's device nests under "device", and A/B tests become an array through
 * ErrorReportJsonMapper. The time key here is "timestamp", while the stored form written by
 * ErrorReportJsonMapper.toJson uses "timestamp_seconds".
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.ErrorReportJsonMapper
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import org.json.JSONObject

class ErrorMessageBuilder(private val deviceProvider: DeviceProvider) {

    suspend fun serializeReport(report: ErrorReport) =
        JSONObject().apply {
            put("id", report.id)
            put("type", report.type)
            put("timestamp", report.timestamp)
            // putOpt leaves a key out when its value is null, so a missing component, message,
            // thread count or stacktrace is omitted rather than sent as null.
            putOpt("component", report.component)
            putOpt("message", report.message)
            putOpt("threads_count", report.threadCount)
            // Toggles are taken from the report, so a report sent later carries the toggles
            // captured when it was made.
            put("toggles", report.toggles)
            putOpt("stacktrace", report.stacktrace)
            // With no device available the whole "device" object is omitted. Inside it, each null
            // device field is skipped on its own.
            deviceProvider.getDevice()?.let { device ->
                putOpt("device", JSONObject().apply {
                    putOpt("make", device.make)
                    putOpt("model", device.model)
                    putOpt("os", device.os)
                    putOpt("osv", device.osVersion)
                    putOpt("osvr", device.osvr)
                    putOpt("memory_free", device.memoryFree)
                    putOpt("memory_threshold", device.memoryThreshold)
                    putOpt("memory_total", device.memoryTotal)
                    putOpt("web_view_package", device.webViewPackage)
                    putOpt("web_view_version", device.webViewVersion)
                })
            }
            report.abTests?.let {
                // This brings the List<AbTest>.toJsonArray extension into scope, so A/B tests here
                // have the same shape as in stored reports.
                with(ErrorReportJsonMapper) {
                    putOpt("ab_tests", it.toJsonArray())
                }
            }
        }.toString()
}
