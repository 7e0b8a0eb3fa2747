/*
 * Contract for recording the current session's ad impressions (with eCPM) and closes (with elapsed
 * time), for storing the session configuration and for starting tracking. Reading comes from
 * SegmentationDataSource.
 */
package com.drabenex.xmediator.core.domain.segmentation.session

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Session segmentation service: tracks impressions and closes of the current session. */
interface SegmentationSessionReporter : SegmentationDataSource {
    suspend fun saveConfiguration(config: SessionReportSnapshot)
    suspend fun trackImpression(type: AdType, ecpm: Float)
    suspend fun trackClose(type: AdType, elapsed: Long)
    fun start()
}
