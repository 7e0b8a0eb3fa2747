package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** Show details of a waterfall event: timings in milliseconds and the reason a show failed, if it did. */
internal class ShowErrorDto(
    @SerializedName("forced") private val forced: Boolean?,
    @SerializedName("show_delay") private val showDelay: Long?,
    @SerializedName("show_time") private val showTime: Long?,
    @SerializedName("close_time") private val closeTime: Long?,
    @SerializedName("reason") private val reason: String?,
    @SerializedName("creative_type") private val creativeType: String?,
)
