/*
 * Aggregates over stored impressions under a set of filters: total and average eCPM, count, and
 * total and average duration.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions

/**
 * Statistics over the impressions that match every filter. LinkedHashSet keeps insertion order and drops duplicates.
 */
internal interface ImpressionSetStore {
    suspend fun getTotalEcpm(filters: LinkedHashSet<ImpressionFilter>): Double

    suspend fun getImpressionCount(filters: LinkedHashSet<ImpressionFilter>): Int

    suspend fun getTotalDuration(filters: LinkedHashSet<ImpressionFilter>): Long

    suspend fun getAverageDuration(filters: LinkedHashSet<ImpressionFilter>): Double

    suspend fun getAverageEcpm(filters: LinkedHashSet<ImpressionFilter>): Double
}
