/*
 * Groups the dependencies needed to build waterfall loaders for one uuid and ad cache type. Each
 * create call returns a new WaterfallAdLoader wired with the time provider, uuid, adapter loader
 * factory, a configuration cache, the ad-saving listener and the result builder.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdResultListener
import com.drabenex.xmediator.core.domain.adprovider.adrepository.PlacementRepositoryChecker
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.cache.AdCacheProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.NeverConfigurationCacheService
import com.drabenex.xmediator.core.di.DependencyContainer

/**
 * A null useCache acts like true: only an explicit false swaps in the never-serving cache, and any
 * other value takes the provider's cache for adCacheType.
 */
@Suppress("LongParameterList")
internal class WaterfallContext(
    val adapterLoaderFactory: AdapterLoaderFactory,
    val adInstanceCacheServiceFactory: AdCacheProvider,
    val timeMeasurementTimeProvider: TimeProvider2,
    val adRepositoryValidator: PlacementRepositoryChecker,
    val uuid: String,
    val adCacheType: AdTypeKey,
    val saveAdInstance: AdResultListener,
    val internalLoadResultFactory: WaterfallResultBuilder,
) {
    // A runner for one phase; without instance caching it gets a cache that never hands out configurations.
    fun create(placementId: String, useCache: Boolean?): WaterfallAdLoader = WaterfallAdLoader(
        timeMeasurementTimeProvider,
        uuid,
        adapterLoaderFactory,
        if (useCache == false) NeverConfigurationCacheService(DependencyContainer.instanceCachingRepository)
        else adInstanceCacheServiceFactory.getInstanceCache(adCacheType),
        saveAdInstance,
        internalLoadResultFactory,
    )
}
