/*
 * Serves ads for placements the repository manages. Load logs the request, then returns the
 * repository's result. OnAdClosed returns at once and tells the repository about the close on a
 * background coroutine. The provider owns its scope, so the close work can outlive the caller.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepository
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class RepositoryAdProvider(
    private val adRepositoryService: AdRepository,
    private val adCacheType: AdTypeKey,
    coroutineDispatchers: CoroutineDispatchers
) : AdProviderService {

    /**
     * The SupervisorJob keeps one failed close from cancelling the scope, so later closes still
     * launch. Nothing here cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.io)

    override suspend fun load(request: AdRequest): Either<WaterfallResult, LoadResult3> {
        AdProviderLogger.log("") { describeRepositoryLoad(request) }
        return adRepositoryService.getAd(request)
    }

    override fun onAdClosed(placementId: String) {
        // This is fire-and-forget, because onAdClosed is not suspend and cannot wait. A load that
        // follows may run before the repository's close has finished.
        scope.launch {
            AdProviderLogger.log("") { describeClose(placementId) }
            adRepositoryService.close(placementId)
        }
    }

    private companion object {
        fun RepositoryAdProvider.describeRepositoryLoad(request: AdRequest) =
            "$adCacheType ad repository load - ${request.placementId}"

        fun RepositoryAdProvider.describeClose(placementId: String) =
            "$adCacheType ad close- $placementId"
    }
}
