/*
 * Copies the domain Device into the device object sent with requests, one field for one field
 * under short wire names. The three memory fields and the two web view fields may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.Device
import com.google.gson.annotations.SerializedName

/** The device as sent with requests and events (same fields as the error reports' device object). */
internal class DeviceDto(
    @SerializedName("device_type") private val deviceType: String,
    @SerializedName("make") private val make: String,
    @SerializedName("model") private val model: String,
    @SerializedName("os") private val os: String,
    @SerializedName("osv") private val osv: String,
    @SerializedName("osvr") private val osvr: Int,
    @SerializedName("memory_free") private val memoryFree: Long?,
    @SerializedName("memory_threshold") private val memoryThreshold: Long?,
    @SerializedName("memory_total") private val memoryTotal: Long?,
    @SerializedName("web_view_package") private val webViewPackage: String?,
    @SerializedName("web_view_version") private val webViewVersion: String?,
) {
    companion object {
        /**
         * Named arguments pair each field across renames: osVersion goes out as osv, while osvr
         * keeps its name. make and model are both strings, so a positional swap would still
         * compile.
         */
        fun fromDomain(device: Device) = DeviceDto(
            deviceType = device.deviceType,
            make = device.make,
            model = device.model,
            os = device.os,
            osv = device.osVersion,
            osvr = device.osvr,
            memoryFree = device.memoryFree,
            memoryThreshold = device.memoryThreshold,
            memoryTotal = device.memoryTotal,
            webViewPackage = device.webViewPackage,
            webViewVersion = device.webViewVersion,
        )
    }
}
