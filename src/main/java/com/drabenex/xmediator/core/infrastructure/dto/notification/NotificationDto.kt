/*
 * fromDomain reduces the session scope's per-ad-type report to plain counts under the same ad type
 * keys. The map therefore serializes under "ar" as key-to-integer pairs.
 */
package com.drabenex.xmediator.core.infrastructure.dto.notification

import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.google.gson.annotations.SerializedName

/** Session scope sent with events and waterfall requests: cached ads per ad type key. */
internal class NotificationDto(
    @SerializedName("ar") private val adRepository: Map<String, Int>,
) {
    companion object {
        fun fromDomain(sessionScope: SessionScope) =
            NotificationDto(sessionScope.adRepositoryReport.adTypeCounts.mapValues { it.value.count })
    }
}
