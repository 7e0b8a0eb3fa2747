/*
 * Acts as a load result whose loadable is filled lazily from an ad cache. It starts with a no-op
 * loadable and the given load result, and getFallbackLoadable swaps both for those of the cache's
 * best instance.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdPromise(
    private val cacheService: AdCacheService,
    private var internalLoadResult: InternalLoadResult
) : LoadResult3 {
    /**
     * Replaced only by getFallbackLoadable; until then callers get a NoOpAdPromise.
     */
    private var loadable: Loadable = NoOpAdPromise()
    override fun getLoadable(): Loadable = loadable
    /**
     * Listeners are ignored, so nothing registered here receives expiration callbacks.
     */
    override fun addListener(listener: AdapterExpirationListener) {}
    override fun getLoadResult(): InternalLoadResult = internalLoadResult

    override fun getFallbackLoadable(): Loadable {
        // Each call pops a new instance, so two calls consume two cached ads and keep only the
        // second one's adapter and result.
        cacheService.pop()?.let {
            loadable = it.adapter
            it.refreshLoadInfo()
            internalLoadResult = it.loadResult
        } ?: run {
            // On an empty cache the previous loadable is returned, which is a NoOpAdPromise when
            // no earlier pop succeeded.
            XMediatorLogger.warning(Category.adRepository) { "AdPromiseBanner Cache is empty when consuming" }
        }
        return loadable
    }
}
