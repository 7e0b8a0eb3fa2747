package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** An A/B test the debugging suite forces, with the group to use. */
internal class TargetAbDto(
    @SerializedName("id") private val id: Int,
    @SerializedName("group") private val group: String,
)
