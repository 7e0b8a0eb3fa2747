/*
 * Interface through which ad objects obtain ads of one type and report that they have closed them.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/** Serves the ads of one ad type to the ad objects, and learns when a served ad is closed. */
internal interface AdProviderService {
    /**
     * The first type is the error side, as in NetworkInitResult.create: a WaterfallResult explains
     * a failed load, and a LoadResult3 carries a loaded ad.
     */
    suspend fun load(request: AdRequest): Either<WaterfallResult, LoadResult3>

    fun onAdClosed(placementId: String)
}
