/*
 * Answers whether a placement id is among the eager or lazy placements configured for one ad type
 * in InitRepository.adRepositoryData. When the simplified workaround toggle is on, it answers
 * false outright.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdProviderEntry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.ConcurrencyConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryConfig
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class PlacementRepositoryChecker(
    private val adCacheType: AdTypeKey,
    private val isAdRepositoryPlacement: IsAdRepositoryPlacement,
) {
    fun containsPlacement(
        placementId: String
    ): Boolean {
        if (XMediatorToggles.isSimplifiedAdRepoWorkaroundEnabled) return false
        val adRepositoryData = InitRepository.adRepositoryData
        // The configuration is matched by the string forms of the keys. When no entry matches, a
        // default request with empty placement lists is used, so the check returns false; its
        // cache, concurrency and retry values are not read here.
        val adTypeConfig = adRepositoryData.adTypeConfigs
            .find { it.adCacheType.toString() == adCacheType.toString() }
            ?: AdFillRequest(
                adCacheType = adCacheType,
                eagerPlacements = emptyList(),
                lazyPlacements = emptyList(),
                cacheConfiguration = CacheConfiguration(size = 2, capacity = 4),
                concurrency = ConcurrencyConfiguration(maxSimultaneous = 2),
                retryConfig = RetryConfig(baseDelayMillis = 3000, multiplier = 4, maxExponent = 2)
            )
        // Eager and lazy placements count alike.
        val placements = adTypeConfig.eagerPlacements + adTypeConfig.lazyPlacements
        // Membership relies on AdProviderEntry equality, so only an entry with this id enabled by
        // both the mediator and locally matches: the placements the repository fills.
        return placements.contains(AdProviderEntry(placementId, true, true))
    }
}
