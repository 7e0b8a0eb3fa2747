/*
 * Picks and caches one ad repository per ad type key, choosing between a standard repository and
 * an interchangeable fullscreen repository that can serve both rewarded and interstitial ads.
 * getRepository reads the V2 toggle, the forced toggles and the session's swap config, then calls
 * one of three local builder functions. Each builder first checks the shared map under the key's
 * string form, so the first repository built for a key is returned on every later call. The V2
 * path can swap either fullscreen type, while the other path swaps only rewarded.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.initialization.InitializationContext
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap

/**
 * Turns ad type keys into repositories by wiring cache services from the AdCacheRegistry and
 * filler services from the filler factory.
 */
internal class AdRepositoryProvider(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val adInstanceCacheServiceFactory: AdCacheRegistry,
    private val adRepositoryFillerServiceFactory: AdRepositoryFillerServiceFactory,
) {

    /**
     * Swap settings are read from here on every getRepository call, not when the provider is
     * built.
     */
    private val sessionParamsRepository: InitializationContext = InitRepository
    /**
     * Keyed by adCacheType.toString(), so two keys with the same string form share one entry. The
     * lookup and the store are separate steps, not a single atomic get-or-put.
     */
    private val repositories = ConcurrentHashMap<String, AdRepository>()

    /**
     * Once a key has a stored repository, that instance is returned even if the toggles or swap
     * config have changed since, because every builder checks the map first.
     */
    fun getRepository(adCacheType: AdTypeKey): AdRepository {

        // Local builders only capture adCacheType and do nothing until the when below calls one of
        // them.
        fun createOrGetStandardRepository(): AdRepository = repositories[adCacheType.toString()]
            ?: run {
                // The same cache service goes to the repository and its promise factory, so
                // promises resolve against the cache being filled.
                val adCacheRepository = adInstanceCacheServiceFactory.repositoryFor(adCacheType)
                val repository = AdRepository3(
                    coroutineDispatchers = coroutineDispatchers,
                    cacheService = adCacheRepository,
                    fillerService = adRepositoryFillerServiceFactory.createFillerService(adCacheType),
                    adPromiseFactory = AdPromiseFactory(
                        adCacheRepository,
                        adCacheType
                    ),
                    adCacheType = adCacheType
                )
                repositories[adCacheType.toString()] = repository
                repository
            }

        // Builds a repository that holds both a rewarded and an interstitial cache, whichever
        // fullscreen type was requested, and stores it under the requested key only.
        fun createOrGetInterchangeableFullscreenV2Repository(): AdRepository =
            repositories[adCacheType.toString()]
                ?: run {
                    // Fixed keys for both fullscreen types, so both caches exist whether the
                    // request was rewarded or interstitial.
                    val interstitialKey =
                        AdTypeKey.FullscreenKey(AdTypeKey.FullscreenType.InterstitialType)
                    val rewardedKey = AdTypeKey.FullscreenKey(AdTypeKey.FullscreenType.RewardedType)

                    // The primary filler is built for the requested key and may be either
                    // fullscreen type, despite the local name.
                    val rewardedFillerService =
                        adRepositoryFillerServiceFactory.createFillerService(adCacheType)
                    val rewardedCacheService =
                        adInstanceCacheServiceFactory.repositoryFor(rewardedKey)

                    val interstitialFillerService =
                        adRepositoryFillerServiceFactory.createFillerService(rewardedKey)
                    val interstitialCacheService =
                        adInstanceCacheServiceFactory.repositoryFor(interstitialKey)

                    // The filler for the rewarded key goes in as rewardedFillerService and the one
                    // for the interstitial key as interstitialFillerService, so three fillers are
                    // created in all.
                    val interstitialFillerForRewardedService =
                        adRepositoryFillerServiceFactory.createFillerService(interstitialKey)
                    // primaryAdType tells the factory which cache to favour: for an interstitial
                    // request it is INTERSTITIAL.
                    val interchangeableFactory = InterchangeableFullscreenFactory2(
                        rewardedCacheService = rewardedCacheService,
                        interstitialCacheService = interstitialCacheService,
                        primaryAdType = adCacheType.toAdType()
                    )

                    val repository = InterchangeableAdRepository2(
                        coroutineDispatchers = coroutineDispatchers,
                        rewardedCacheService = rewardedCacheService,
                        interstitialCacheService = interstitialCacheService,
                        primaryFillerService = rewardedFillerService,
                        rewardedFillerService = interstitialFillerService,
                        interstitialFillerService = interstitialFillerForRewardedService,
                        interchangeableFullscreenPromiseFactory = interchangeableFactory,
                        primaryAdCacheType = adCacheType
                    )

                    // Stored only under the requested key, so the other fullscreen key still gets
                    // its own entry when it is asked for.
                    repositories[adCacheType.toString()] = repository
                    repository
                }

        // Older variant: the requested key supplies the primary cache and filler, and interstitial
        // is always the second source.
        fun createOrGetInterchangeableFullscreenRepository(): AdRepository =
            repositories[adCacheType.toString()]
                ?: run {
                    val primaryCacheService =
                        adInstanceCacheServiceFactory.repositoryFor(adCacheType)
                    val primaryFillerService =
                        adRepositoryFillerServiceFactory.createFillerService(adCacheType)
                    val interchangeableKey =
                        AdTypeKey.FullscreenKey(AdTypeKey.FullscreenType.InterstitialType)
                    val interchangeableCacheService =
                        adInstanceCacheServiceFactory.repositoryFor(interchangeableKey)
                    val interchangeableFillerService =
                        adRepositoryFillerServiceFactory.createFillerService(interchangeableKey)
                    // The primary cache is passed as the rewarded cache, which fits because this
                    // builder is reached only for REWARDED.
                    val interchangeableFactory = InterchangeableFullscreenFactory(
                        rewardedCacheService = primaryCacheService,
                        interstitialCacheService = interchangeableCacheService
                    )
                    val repository = InterchangeableAdRepository(
                        coroutineDispatchers = coroutineDispatchers,
                        rewardedCacheService = primaryCacheService,
                        interstitialCacheService = interchangeableCacheService,
                        rewardedFillerService = primaryFillerService,
                        interstitialFillerService = interchangeableFillerService,
                        interchangeableFullscreenPromiseFactory = interchangeableFactory,
                        adCacheType = adCacheType
                    )
                    repositories[adCacheType.toString()] = repository
                    repository
                }

        // Interchangeable repositories are used when swapping is configured or forced for the ad type.
        return if (XMediatorToggles.interchangeableFullscreenV2Enabled) {
            // With V2 on, both fullscreen types can swap. If config is null, the ?. check gives
            // false and only the forced toggles can choose swapping.
            val adType = adCacheType.toAdType()
            when {
                // Example: INTERSTITIAL with swapInterstitial true, or with the forced toggle on,
                // gives the V2 repository with INTERSTITIAL as primary.
                adType == AdType.INTERSTITIAL &&
                        (sessionParamsRepository.adProviders.config?.swapInterstitial == true ||
                                XMediatorToggles.interchangeableInterstitialForcedEnabled)
                -> createOrGetInterchangeableFullscreenV2Repository()

                // The same V2 builder serves rewarded. Each key still gets its own instance
                // because the map key comes from adCacheType.
                adType == AdType.REWARDED &&
                        (sessionParamsRepository.adProviders.config?.swapRewarded == true ||
                                XMediatorToggles.interchangeableRewardedForcedEnabled)
                -> createOrGetInterchangeableFullscreenV2Repository()

                else -> createOrGetStandardRepository()
            }
        } else {
            // With V2 off, interstitial never swaps: only REWARDED, by config or forced toggle,
            // gets an interchangeable repository.
            val adType = adCacheType.toAdType()
            // Both conditions require REWARDED, so every other ad type, banner included, falls
            // through to the standard repository.
            when {
                (sessionParamsRepository.adProviders.config?.swapRewarded == true &&
                        adType == AdType.REWARDED) ||
                        (adType == AdType.REWARDED &&
                                XMediatorToggles.interchangeableRewardedForcedEnabled)
                -> createOrGetInterchangeableFullscreenRepository()
                else -> createOrGetStandardRepository()
            }
        }
    }

}
