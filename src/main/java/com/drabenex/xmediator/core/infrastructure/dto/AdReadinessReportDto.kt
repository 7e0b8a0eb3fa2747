package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** How often an ad was checked for readiness before its show; times in milliseconds. */
internal class AdReadinessReportDto(
    @SerializedName("ready_checks") private val readyChecks: Int,
    @SerializedName("not_ready_checks") private val notReadyChecks: Int,
    @SerializedName("fail_to_shows") private val failToShows: Int,
    @SerializedName("time_until_first_check") private val timeUntilFirstCheck: Long?,
    @SerializedName("time_until_last_check") private val timeUntilLastCheck: Long?,
)
