/*
 * Maps an ad type to the instance cache that the waterfall uses. When the init configuration holds
 * a limit for the type, a ranked cache chosen by format and size is wrapped with the
 * discarded-instances repository and that limit. Otherwise the shared default cache from the
 * dependency container is returned. The ranked caches live in lazily created companion fields, so
 * each is built once per process at first use and shared by all providers.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedInstancesRepository
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

class AdCacheProvider(instanceCachingConfigurationProvider: CacheStub) {

    private companion object {
        /**
         * Lazy uses synchronized initialization by default, so concurrent first calls still build
         * a single cache per ad type.
         */
        val interstitialCache = lazy { interstitialCache() }
        val rewardedCache = lazy { rewardedCache() }
        val appOpenCache = lazy { appOpenCache() }
        val bannerPhoneCache = lazy { bannerPhoneCache() }
        val bannerTabletCache = lazy { bannerTabletCache() }
        val bannerMrecCache = lazy { bannerMrecCache() }
        val nativeCompactCache = lazy { nativeCompactCache() }
        val nativeStandardCache = lazy { nativeStandardCache() }

        fun interstitialCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("Interstitial_Config")

        fun rewardedCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("Rewarded_Config")

        fun appOpenCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("AppOpen_Config")

        fun bannerPhoneCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("BannerPhone_Config")

        fun bannerTabletCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("BannerTablet_Config")

        fun bannerMrecCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("BannerMrec_Config")

        fun nativeCompactCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("Native_Compact_Config")

        fun nativeStandardCache(): RankedCache<CacheableConfiguration> = CacheFactory.create("Native_Standard_Config")
    }

    private object CacheFactory {
        /**
         * The feature toggle is read only when a cache is first built. Changing it later does not
         * replace caches that already exist, so each ad type keeps one implementation for the life
         * of the process.
         */
        inline fun <reified T : Comparable<T>> create(name: String): RankedCache<T> {
            return if (XMediatorToggles.isAdCacheReimplementationEnabled) {
                CopyOnWriteCache(name)
            } else {
                SkipListCache(name)
            }
        }
    }

    fun getInstanceCache(adCacheType: AdTypeKey): InstanceCache {
        // A null adCache, null configurations or a missing entry all fall through to the default
        // cache, so ranked caching applies only to types the init data configured.
        val limit = InitRepository.adCache?.configurations?.get(adCacheType)
            ?: return DependencyContainer.waterfallInstanceCache
        // Any banner size other than Tablet and Mrec goes to the phone cache.
        val cache = when (adCacheType) {
            is AdTypeKey.BannerKey -> when (adCacheType.size) {
                Banner.Size.Tablet -> bannerTabletCache.value
                Banner.Size.Mrec -> bannerMrecCache.value
                else -> bannerPhoneCache.value
            }
            is AdTypeKey.FullscreenKey -> when (adCacheType.subtype) {
                AdTypeKey.FullscreenType.InterstitialType -> interstitialCache.value
                AdTypeKey.FullscreenType.RewardedType -> rewardedCache.value
                AdTypeKey.FullscreenType.AppOpenType -> appOpenCache.value
            }
            is AdTypeKey.NativeKey -> when (adCacheType.size) {
                Native.Size.COMPACT -> nativeCompactCache.value
                Native.Size.STANDARD -> nativeStandardCache.value
            }
        }
        val discardedInstancesRepository: DiscardedInstancesRepository =
            DependencyContainer.instanceCachingRepository
        // limit.value becomes the size bound handed to the wrapper.
        return WaterfallInstanceCache(cache, discardedInstancesRepository, limit.value)
    }
}
