/*
 * Implements ImpressionTracker without storing anything: every save returns at once and every
 * query answers zero, whatever arguments it gets.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions

import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class NoOpImpressionStorage : ImpressionTracker {
    override suspend fun saveInitialization(initStatus: InitStatus) {
        // No-op implementation that does nothing
    }

    override suspend fun saveEvent(impressionId: String, duration: Long) {
        // No-op implementation that does nothing
    }

    override suspend fun saveImpression(
        id: String,
        placementId: String,
        adType: AdType,
        ecpm: Float,
        appAdSpace: String?
    ) {
        // No-op implementation that does nothing
    }

    /**
     * Each query ignores its filters, so a caller sees the same zero here that it would see for a
     * real store with no matching rows.
     */
    override suspend fun getImpressionCount(filters: LinkedHashSet<ImpressionFilter>): Int {
        return 0
    }

    override suspend fun getAverageDuration(filters: LinkedHashSet<ImpressionFilter>): Double {
        return 0.0
    }

    override suspend fun getAverageEcpm(filters: LinkedHashSet<ImpressionFilter>): Double {
        return 0.0
    }

    override suspend fun getTotalEcpm(filters: LinkedHashSet<ImpressionFilter>): Double {
        return 0.0
    }

    override suspend fun getTotalDuration(filters: LinkedHashSet<ImpressionFilter>): Long {
        return 0L
    }

}
