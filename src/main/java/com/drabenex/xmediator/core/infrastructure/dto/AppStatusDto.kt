/*
 * Copies AppStatusStats field for field into the form sent with requests. version is the only
 * value that may go out as null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusStats
import com.google.gson.annotations.SerializedName

/** The app's install and launch status; installTime is in milliseconds. */
internal class AppStatusDto(
    @SerializedName("status") private val status: String,
    @SerializedName("version") private val version: String?,
    @SerializedName("launches") private val launches: Int,
    @SerializedName("install_time") private val installTime: Long,
    @SerializedName("debug") private val debug: Boolean,
) {
    companion object {
        /**
         * The arguments are positional, and status and version are both strings, so this order
         * must follow the constructor's for the two not to swap silently.
         */
        fun fromDomain(appStatus: AppStatusStats) = AppStatusDto(
            appStatus.status, appStatus.version, appStatus.launches, appStatus.installTime, appStatus.debug
        )
    }
}
