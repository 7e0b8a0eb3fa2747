package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body for a batch of tracked events; tfs may be null when no behavioral stats are
 * available.
 */
internal data class BatchRequestDTO(
    @SerializedName("events") private val events: List<EventDto>,
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkInfoDto,
    @SerializedName("tfs") private val behavioralStatsReportTimeSeries: List<BehavioralStatsDto>?,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
)
