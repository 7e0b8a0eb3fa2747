/*
 * Builds AdCache loaders that all share one cache service and ad type key.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.utils.XMediatorToggles

@Suppress("UNUSED")
internal class AdLoaderFactory(private val cacheService: AdCacheService, private val cacheType: AdTypeKey) {
    /**
     * Each call makes a new retry timer from the request's retryConfig, so loaders share no retry
     * state. The toggle chooses ExponentialBackoffGate when set and ExponentialBackoffTimer
     * otherwise.
     */
    fun newLoader(config: AdFillRequest) = AdCache(
        config = config,
        cacheService = cacheService,
        cacheType = cacheType,
        timer = if (XMediatorToggles.retryTimeSupplierSingleIncrementEnabled) {
            ExponentialBackoffGate(config.retryConfig)
        } else {
            ExponentialBackoffTimer(config.retryConfig)
        }
    )
}
