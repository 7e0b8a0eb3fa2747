/*
 * Request body for uploading a batch of merged event payloads along with app and SDK details,
 * optional behavioral stats, and the test and verbose flags.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class BatchRequestDto(
    @SerializedName("events") private val events: List<MergedPayload>,
    @SerializedName("app") private val info: AppDto,
    @SerializedName("sdk") private val sdk: SdkInfoDto,
    @SerializedName("tfs") private val stats: List<BehavioralStatsDto>?,
    @SerializedName("test") private val isTest: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
)
