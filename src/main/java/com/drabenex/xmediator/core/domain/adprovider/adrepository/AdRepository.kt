/*
 * Interface for a store of ads of one type: fill sets what to keep loaded, getAd serves one
 * placement, and close reports that a placement's ad was closed.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/** Keeps ads of one type loaded ahead and hands them out on request. */
internal interface AdRepository {
    /**
     * Has the same Either shape as AdProviderService.load: the error side is a WaterfallResult.
     */
    suspend fun getAd(request: AdRequest): Either<WaterfallResult, LoadResult3>

    suspend fun fill(parameters: AdFillRequest)

    suspend fun close(placementId: String)
}
