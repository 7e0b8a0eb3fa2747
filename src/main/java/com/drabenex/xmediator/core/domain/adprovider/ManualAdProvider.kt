/*
 * Loads ads on demand by logging the ad type and placement id, then handing the request straight
 * to its PlacementLoader. The waterfall failure or load result is returned unchanged. This class
 * keeps no ad of its own, so closing one needs no action here.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.waterfall.PlacementLoader
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

internal class ManualAdProvider(
    private val adPlacementResolver: PlacementLoader,
    private val adCacheType: AdTypeKey,
) : AdProviderService {

    override suspend fun load(request: AdRequest): Either<WaterfallResult, LoadResult3> {
        AdProviderLogger.log("") { describeManualLoad(request) }
        return adPlacementResolver.loadPlacement(request)
    }

    override fun onAdClosed(placementId: String) {
        // nothing
    }

    private companion object {
        /**
         * Written as an extension on ManualAdProvider so the companion helper can read the private
         * adCacheType. It runs only inside the log lambda.
         */
        fun ManualAdProvider.describeManualLoad(request: AdRequest) =
            "$adCacheType ad manual load - ${request.placementId}"
    }
}
