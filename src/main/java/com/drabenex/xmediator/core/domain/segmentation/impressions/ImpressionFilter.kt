/*
 * Closed set of criteria for selecting stored impressions; each query method takes them as a
 * LinkedHashSet, and the repository decides how they combine.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal sealed class ImpressionFilter {
    data class AdSpaces(val adSpaces: Set<String>) : ImpressionFilter()
    data class SessionId(val sessionId: String) : ImpressionFilter()
    data class DateRange(
        val startDate: Long,
        val endDate: Long,
    ) : ImpressionFilter()

    data class AdTypes(val adTypes: Set<AdType>) : ImpressionFilter()
}
