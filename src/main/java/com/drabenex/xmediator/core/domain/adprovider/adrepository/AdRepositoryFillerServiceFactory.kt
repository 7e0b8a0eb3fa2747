/*
 * Assembles the filler for one ad type. It looks up the type's cache service once and passes that
 * same instance to both AdLoaderFactory and AdRepository4, so the loader and the filler act on one
 * cache.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdPlacementResolverFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

/** Builds the filler that keeps the cache of one ad type filled through its placement loader. */
internal class AdRepositoryFillerServiceFactory(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val adCacheRegistry: AdCacheRegistry,
    private val placementLoaderFactory: ManualAdPlacementResolverFactory,
) {
    /**
     * Each call builds a new AdRepository4 and a new placement loader; the registry decides
     * whether the cache service is shared across calls.
     */
    fun createFillerService(adCacheType: AdTypeKey): FillerService {
        val cacheService = adCacheRegistry.repositoryFor(adCacheType)
        return AdRepository4(
            adCacheType,
            placementLoaderFactory.create(adCacheType),
            AdLoaderFactory(cacheService, adCacheType),
            coroutineDispatchers,
            cacheService
        )
    }
}
