/*
 * Declares suspending operations that read pending tracking data as a String and write pending
 * data.
 */
package com.drabenex.xmediator.core.domain.tracking

interface TrackingDataSource {
    suspend fun readPending(): String
    suspend fun writePending()
}
