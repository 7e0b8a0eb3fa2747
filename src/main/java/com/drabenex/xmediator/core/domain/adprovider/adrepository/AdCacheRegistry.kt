/*
 * Hands out one cache service per ad type, creating it on first request and reusing it afterwards.
 * Creation picks a named ranked cache from the banner size, fullscreen subtype or native size, and
 * a feature toggle chooses its implementation. It then wraps that cache with a capacity read from
 * the init configuration.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.cache.CopyOnWriteCache
import com.drabenex.xmediator.core.domain.cache.RankedCache
import com.drabenex.xmediator.core.domain.cache.SkipListCache
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap

internal object AdCacheRegistry {
    /**
     * Keyed by AdTypeKey.toString(), so two keys that print the same share one service.
     */
    private val repositories = ConcurrentHashMap<String, AdCacheService>()

    fun repositoryFor(adCacheType: AdTypeKey): AdCacheService {
        // A service built earlier for this key is returned as is, so its observers and cached ads
        // persist across calls.
        repositories[adCacheType.toString()]?.let { return it }
        val cache = when (adCacheType) {
            is AdTypeKey.BannerKey -> when (adCacheType.size) {
                // Banner sizes other than Mrec and Tablet fall through to the BannerPhone cache.
                Banner.Size.Mrec -> createInstanceCache("BannerMrec")
                Banner.Size.Tablet -> createInstanceCache("BannerTablet")
                else -> createInstanceCache("BannerPhone")
            }
            is AdTypeKey.FullscreenKey -> when (adCacheType.subtype) {
                AdTypeKey.FullscreenType.InterstitialType -> createInstanceCache("Interstitial")
                AdTypeKey.FullscreenType.RewardedType -> createInstanceCache("Rewarded")
                AdTypeKey.FullscreenType.AppOpenType -> createInstanceCache("AppOpen")
            }
            is AdTypeKey.NativeKey -> when (adCacheType.size) {
                Native.Size.COMPACT -> createInstanceCache("NativeCompact")
                Native.Size.STANDARD -> createInstanceCache("NativeStandard")
            }
        }
        // Capacity comes from the first config entry whose key string matches; with no match, or a
        // null configuration or capacity, it is 10.
        val maxSlotSize = InitRepository.adRepositoryData.adTypeConfigs.firstOrNull { it.adCacheType.toString() == adCacheType.toString() }?.cacheConfiguration?.capacity ?: 10
        val adCache = ManagedAdCache(cache, maxSlotSize, adCacheType)
        repositories[adCacheType.toString()] = adCache
        return adCache
    }

    /**
     * The toggle is read only when a service is first created, so services already stored keep
     * their implementation.
     */
    private fun createInstanceCache(clientSideId: String): RankedCache<WaterfallInstance> = if (XMediatorToggles.isAdCacheReimplementationEnabled) {
        CopyOnWriteCache(clientSideId)
    } else {
        SkipListCache(clientSideId)
    }
}
