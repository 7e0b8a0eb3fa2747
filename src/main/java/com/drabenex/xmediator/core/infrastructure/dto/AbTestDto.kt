package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.AbTest
import com.google.gson.annotations.SerializedName

/** An A/B test the backend put this user in; sent back as is with later requests. */
class AbTestDto(
    @SerializedName("id") private val id: Long,
    @SerializedName("type") private val type: String,
    @SerializedName("name") private val name: String,
    @SerializedName("group") private val group: String,
) {
    fun toDomain() = AbTest(id = id, type = type, name = name, group = group)
}

internal fun AbTest.toDto() = AbTestDto(id = id, type = type, name = name, group = group)
