/*
 * Gson-serialized body of an error-tracking upload, combining the session id, app, SDK, device,
 * consent and user-property DTOs with one error's details and its A/B tests. The SerializedName
 * annotations fix the snake_case JSON keys, so renaming a Kotlin property leaves the wire format
 * unchanged, while changing a key string changes it. Nullable fields such as app_status, device,
 * lts and ab_tests may be null, and Gson leaves null fields out unless it is configured to
 * serialize them.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.AbTestDto
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.SessionStatsDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto2
import com.google.gson.annotations.SerializedName

internal data class ErrorTrackingPayload(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("app")
    val app: AppDto,
    @SerializedName("sdk")
    val sdk: SdkInfoDto,
    @SerializedName("app_status")
    val appStatus: AppStatusDto?,
    @SerializedName("user_properties")
    val userProperties: UserPropertiesDto2,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("device")
    val device: DeviceDto?,
    @SerializedName("error_details")
    val errorDetails: ErrorDetailsDto,
    @SerializedName("consent")
    val consentInformation: ConsentDto,
    @SerializedName("lts")
    val lts: SessionStatsDto?,
    @SerializedName("ab_tests")
    val abTests: List<AbTestDto>?,
)
