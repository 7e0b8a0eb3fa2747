/*
 * Picks which AdProviderService serves an ad type and placement. If the placement check against
 * the session params cache passes, it returns a RepositoryAdProvider over that type's repository.
 * Otherwise it returns a ManualAdProvider over a placement resolver made for that type. The cache
 * is built once per factory, and each create call returns a new provider.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryProvider
import com.drabenex.xmediator.core.domain.adprovider.adrepository.PlacementRepositoryChecker
import com.drabenex.xmediator.core.domain.adprovider.adrepository.SessionParamsInitializer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdPlacementResolverFactory
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class AdProviderFactory(
    private val adRepositoryServiceFactory: AdRepositoryProvider,
    private val adPlacementResolverFactory: ManualAdPlacementResolverFactory,
    private val coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * Built once when the factory is constructed and shared by every create call. The checker is
     * new on each call but reads this same cache.
     */
    private val adRepositoryCache = run {
        // InitRepository.instance is read before the cache is built
        InitRepository.instance
        SessionParamsInitializer()
    }

    // Placements the ad repository fills are served from its cache; all others load on request.
    fun create(adCacheType: AdTypeKey, placementId: String): AdProviderService =
        if (PlacementRepositoryChecker(adCacheType, adRepositoryCache).containsPlacement(placementId)) {
            // The repository passed in is whatever getRepository returns for this ad type. This
            // provider adds logging and close handling on top of it.
            RepositoryAdProvider(adRepositoryServiceFactory.getRepository(adCacheType), adCacheType, coroutineDispatchers)
        } else {
            ManualAdProvider(adPlacementResolverFactory.create(adCacheType), adCacheType)
        }
}
