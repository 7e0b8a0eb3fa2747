package com.drabenex.xmediator.core.domain.segmentation.session

/**
 * Every load may return null, which lets a no-op reporter satisfy the same shape.
 */
interface SegmentationDataSource {
    suspend fun loadSessionWindow(
        startTime: Long,
        endTime: Long,
    ): PagedListData<SessionListItemData>?

    suspend fun loadSessions(): List<SessionListItemData>?

    suspend fun loadSessionById(id: String): SessionListItemData?
}
