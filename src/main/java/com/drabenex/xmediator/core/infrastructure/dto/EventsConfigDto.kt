/*
 * Converts the events settings of the init response. sampling is optional and stays null when
 * absent, while batch is declared non-null and always converted.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.EventsConfig
import com.google.gson.annotations.SerializedName

/** Event sampling and batching settings of the init response. */
class EventsConfigDto(
    @SerializedName("sampling") private val sampling: EventsSamplingDto?,
    @SerializedName("batch") private val batch: BatchNotifierConfigDTO,
) {
    fun toDomain() = EventsConfig(sampling = sampling?.toDomain(), batch = batch.toDomain())
}
