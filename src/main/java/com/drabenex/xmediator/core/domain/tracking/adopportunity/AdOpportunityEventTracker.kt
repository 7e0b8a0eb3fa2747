package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Tracker of one loaded ad object: it is listed in the registry while loaded, and an opportunity
 * of its ad type takes it out again.
 */
internal class AdOpportunityEventTracker(
    private val adUnitId: String,
    placementId: String,
    private val adType: AdType,
    private val registry: LoadedAdObjectsRegistry,
) : AdOpportunityTracker {

    init {
        registry.addAdObject(adUnitId, placementId, adType)
    }

    override suspend fun track(event: AdOpportunityEvent) {
        if (event.adType == adType) registry.removeAdObject(adUnitId)
    }
}
