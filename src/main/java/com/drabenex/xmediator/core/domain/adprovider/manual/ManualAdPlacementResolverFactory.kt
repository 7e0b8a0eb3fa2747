/*
 * Holds the shared Android, waterfall and coroutine dependencies once, so each ad type can get its
 * own placement loader by key.
 */
package com.drabenex.xmediator.core.domain.adprovider.manual

import android.app.Application
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.waterfall.PlacementLoader
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallBannerFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallInstanceFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

/** Builds the placement loader of one ad type on top of the given waterfall loader factory. */
internal class ManualAdPlacementResolverFactory(
    private val application: Application,
    private val waterfallLoaderFactory: WaterfallBannerFactory,
    private val adLifecycleFactory: WaterfallInstanceFactory,
    private val dispatchers: CoroutineDispatchers,
) {
    /**
     * Builds a new PlacementLoader on every call and caches nothing, so two calls with the same
     * key give two separate loaders that share the same injected factories and dispatchers.
     */
    fun create(adCacheType: AdTypeKey) =
        PlacementLoader(application, waterfallLoaderFactory, adCacheType, adLifecycleFactory, dispatchers)
}
