/*
 * Parses the batch notifier settings received as JSON and converts them into the domain
 * BatchNotifierConfiguration.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.TrackingEventType
import com.google.gson.annotations.SerializedName

data class BatchNotifierConfigDTO(
    @SerializedName("triggers") var triggers: List<String>,
    @SerializedName("max_size") var maxSize: Int = 0,
    @SerializedName("max_idle_ms") var maxIdle: Long = 0,
    @SerializedName("ignore_ban_triggers") var ignoreBanTriggers: Boolean? = null,
) {

    /**
     * Names that TrackingEventType.fromName maps to null are dropped instead of failing the
     * conversion; a missing ignore_ban_triggers becomes false, and the size and idle limits pass
     * through unchanged.
     */
    fun toDomain(): BatchNotifierConfiguration {
        return BatchNotifierConfiguration(
            triggers = triggers.mapNotNull { TrackingEventType.fromName(it) },
            maxSize = maxSize,
            maxIdleMillis = maxIdle,
            ignoreBanTriggers = ignoreBanTriggers ?: false,
        )
    }
}
