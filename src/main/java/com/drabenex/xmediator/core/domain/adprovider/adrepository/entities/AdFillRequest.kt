package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** What the ad repository keeps loaded for one ad type: eager placements are loaded first, lazy ones as fallback. */
data class AdFillRequest(
    val eagerPlacements: List<AdProviderEntry>,
    val lazyPlacements: List<AdProviderEntry>,
    val cacheConfiguration: CacheConfiguration,
    val retryConfig: RetryConfig,
    val concurrency: ConcurrencyConfiguration,
    val adCacheType: AdTypeKey,
)
