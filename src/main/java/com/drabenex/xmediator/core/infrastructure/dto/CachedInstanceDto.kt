package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** A discarded cached instance as reported to the backend, with the eCPM it lost against. */
internal class CachedInstanceDto(
    @SerializedName("instance_id") private val instanceId: String,
    @SerializedName("price") private val price: Float,
    @SerializedName("metadata") private val metadata: Map<String, Any>?,
)
