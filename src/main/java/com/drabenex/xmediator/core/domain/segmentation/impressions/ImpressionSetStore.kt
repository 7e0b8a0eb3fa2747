package com.drabenex.xmediator.core.domain.segmentation.impressions

/**
 * Batch operations on sets of ids. LinkedHashSet keeps insertion order and drops duplicates.
 */
internal interface ImpressionSetStore {
    suspend fun countIds(filters: LinkedHashSet<ImpressionFilter>): Double

    suspend fun deleteIds(filters: LinkedHashSet<ImpressionFilter>): Int

    suspend fun findIds(filters: LinkedHashSet<ImpressionFilter>): Long

    suspend fun insertIds(filters: LinkedHashSet<ImpressionFilter>): Double

    suspend fun updateIds(filters: LinkedHashSet<ImpressionFilter>): Double
}
