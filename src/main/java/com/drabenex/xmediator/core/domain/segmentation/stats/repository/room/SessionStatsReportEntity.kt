/*
 * Turns a flat row of session totals, with separate columns per ad type, into a SessionStatsReport
 * whose ad statistics are a map keyed by AdType. toSessionStatsReport gets that map from
 * createAdTypeStats, which asks adTypeStatsFor for each enabled type.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Every ad type has impression and eCPM-sum columns; only interstitial, rewarded and app-open also
 * have close counts and duration sums.
 */
internal data class SessionStatsReportEntity(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,
    val bannerImpressions: Int,
    val interstitialImpressions: Int,
    val rewardedImpressions: Int,
    val appOpenImpressions: Int,
    val nativeImpressions: Int,
    val sumBannerEcpm: Double,
    val sumInterstitialEcpm: Double,
    val sumRewardedEcpm: Double,
    val sumAppOpenEcpm: Double,
    val sumNativeEcpm: Double,
    val interstitialCloses: Int,
    val rewardedCloses: Int,
    val appOpenCloses: Int,
    val sumInterstitialDuration: Long,
    val sumRewardedDuration: Long,
    val sumAppOpenDuration: Long
) {
    fun toSessionStatsReport(): SessionStatsReport {
        return SessionStatsReport(
            sessionCount = sessionCount,
            activeTime = activeTime,
            totalTime = totalTime,
            createAdTypeStats()
        )
    }

    /**
     * Disabled types get no map entry at all, rather than zeroed stats, so the map is empty when
     * no type is enabled.
     */
    private fun createAdTypeStats(): Map<AdType, SessionStatsReport.AdTypeStats> {
        return AdType.entries
            .filter { it.isEnabled }
            .associateWith { adTypeStatsFor(it) }
    }

    /**
     * The when is exhaustive over AdType, so each new entry needs a branch here; banner and native
     * give null closes and open duration because this row has no such columns for them.
     */
    private fun adTypeStatsFor(adType: AdType): SessionStatsReport.AdTypeStats = when (adType) {
        AdType.BANNER -> SessionStatsReport.AdTypeStats(
            impressions = bannerImpressions,
            sumEcpm = sumBannerEcpm,
            closes = null,
            sumOpenDuration = null
        )

        AdType.INTERSTITIAL -> SessionStatsReport.AdTypeStats(
            impressions = interstitialImpressions,
            sumEcpm = sumInterstitialEcpm,
            closes = interstitialCloses,
            sumOpenDuration = sumInterstitialDuration
        )

        AdType.REWARDED -> SessionStatsReport.AdTypeStats(
            impressions = rewardedImpressions,
            sumEcpm = sumRewardedEcpm,
            closes = rewardedCloses,
            sumOpenDuration = sumRewardedDuration
        )

        AdType.APP_OPEN -> SessionStatsReport.AdTypeStats(
            impressions = appOpenImpressions,
            sumEcpm = sumAppOpenEcpm,
            closes = appOpenCloses,
            sumOpenDuration = sumAppOpenDuration
        )

        AdType.NATIVE -> SessionStatsReport.AdTypeStats(
            impressions = nativeImpressions,
            sumEcpm = sumNativeEcpm,
            closes = null,
            sumOpenDuration = null
        )
    }
}
