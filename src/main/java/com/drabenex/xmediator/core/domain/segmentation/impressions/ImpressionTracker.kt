/*
 * Write side of impression stats, added on top of ImpressionSetStore's reads. saveEvent ties a
 * duration to an impression id, saveImpression stores a row with type, eCPM and ad space, and
 * saveInitialization records an InitStatus.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions

import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Records ad events, impressions and initialization results. The Object return values follow the
 * Kotlin suspend convention.
 */
internal interface ImpressionTracker : ImpressionSetStore {
    /**
     * impressionId refers to an impression saved earlier through saveImpression.
     */
    suspend fun saveEvent(impressionId: String, duration: Long)

    /**
     * appAdSpace may be null; it is stored as NULL in the ad_space column.
     */
    suspend fun saveImpression(id: String, placementId: String, adType: AdType, ecpm: Float, appAdSpace: String?)

    suspend fun saveInitialization(initStatus: InitStatus)
}
