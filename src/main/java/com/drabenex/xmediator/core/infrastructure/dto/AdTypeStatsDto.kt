package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** Per ad type totals of one behavioral stats time frame; close count and duration are null for banner and native. */
internal class AdTypeStatsDto(
    @SerializedName("count") val totalCount: Int,
    @SerializedName("usd") val totalRevenueUsd: Double,
    @SerializedName("closed") val closedCount: Int?,
    @SerializedName("duration_ms") val totalDurationMs: Long?,
)
