/*
 * Ties one loaded ad to LoadedAdObjectsRegistry by its ad unit id. The ad is added on start and
 * removed on stop or on an opportunity of its own ad type.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Tracker of one loaded ad object: it is listed in the registry while loaded, from start (the ad
 * filled) to stop (it was shown or destroyed), and an opportunity of its ad type takes it out again.
 */
internal class AdOpportunityEventTracker(
    private val adUnitId: String,
    private val placementId: String,
    private val adType: AdType,
    private val registry: LoadedAdObjectsRegistry,
) : AdOpportunityTracker {

    override fun start() = registry.addAdObject(adUnitId, placementId, adType)

    override fun stop() = registry.removeAdObject(adUnitId)

    override suspend fun track(event: AdOpportunityEvent) {
        // Opportunities of other ad types leave the registration in place; removal is keyed by
        // adUnitId only.
        if (event.adType == adType) registry.removeAdObject(adUnitId)
    }
}
