/*
 * Forwards each loaded waterfall instance into a cache service; the add result, including a
 * rejected duplicate, is dropped.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

internal class AdCacheWriter(
    private val adCacheService: AdCacheService,
) : AdResultListener {
    override fun onResult(cacheableAd: WaterfallInstance) {
        adCacheService.add(cacheableAd)
    }
}
