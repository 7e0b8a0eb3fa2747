/*
 * Maps one partner entry of the init response either into the adapter configuration used to load
 * it, or into an ad quality service configuration with an init timeout.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.google.gson.annotations.SerializedName
import kotlin.time.Duration.Companion.milliseconds

/** A network enabled by the init response: the adapter class to load and its init parameters. */
class PartnerDto(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("classname") private val classname: String,
    @SerializedName("params") private val params: Map<String, Any>?,
    @SerializedName("mode") private val mode: String?,
) {
    /** An unknown or absent mode maps to null. */
    fun toDomain() = AdapterConfig(
        id = id,
        name = name,
        classname = classname,
        parameters = params.orEmpty(),
        mode = AdapterMode.entries.firstOrNull { it.name.equals(mode, ignoreCase = true) },
    )

    fun toAdQuality(initTimeoutMillis: Long) =
        AdQualityServiceConfiguration(classname, params.orEmpty(), initTimeoutMillis.milliseconds)
}
