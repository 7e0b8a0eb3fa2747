package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

/**
 * Persisted row. adType is kept as text, and duration stays null until saveEvent sets it.
 */
data class ImpressionEntity(
    val id: String,
    val sessionId: String,
    val date: Long,
    val placementId: String,
    val adType: String,
    val ecpm: Float,
    val appAdSpace: String?,
    val duration: Long?
)
