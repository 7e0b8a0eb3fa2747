package com.drabenex.xmediator.core.domain.tracking

/**
 * Persists tracking data between runs: readPending loads stored entries, writePending saves them.
 */
internal interface TrackingDataSource {
    suspend fun readPending()
    suspend fun writePending()
}
