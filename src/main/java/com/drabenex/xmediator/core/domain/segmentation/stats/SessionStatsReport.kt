/*
 * Holds one session's totals with per-ad-type stats; the helpers add up only the ad types passed
 * in.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class SessionStatsReport(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,
    val adTypeStats: Map<AdType, AdTypeStats>,
) {
    /**
     * Ad types missing from the map add nothing and a null duration counts as 0, so Banner 500
     * plus Interstitial null gives 500.
     */
    fun sumDuration(adTypes: Set<AdType>): Long =
        adTypeStats.filter { entry -> adTypes.contains(entry.key) }.values.sumOf { it.sumOpenDuration ?: 0L }

    fun sumEcpm(adTypes: Set<AdType>): Double =
        adTypeStats.filter { entry -> adTypes.contains(entry.key) }.values.sumOf { it.sumEcpm }

    fun countImpressions(adTypes: Set<AdType>): Int =
        adTypeStats.filter { entry -> adTypes.contains(entry.key) }.values.sumOf { it.impressions }

    /**
     * Only sumOpenDuration is defaulted by the helpers; closes stays nullable for callers.
     */
    data class AdTypeStats(
        val impressions: Int,
        val sumEcpm: Double,
        val closes: Int?,
        val sumOpenDuration: Long?
    )
}
