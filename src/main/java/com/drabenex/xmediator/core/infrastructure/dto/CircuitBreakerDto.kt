package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** Circuit breaker settings of the waterfall API: failures in a row that open it, and for how long. */
data class CircuitBreakerDto(
    @SerializedName("failure_threshold") val failureThreshold: Int,
    @SerializedName("open_duration_millis") val openDurationMillis: Long,
)
