/*
 * Native counterpart of the fullscreen promise: it starts with a no-op loadable and its initial
 * load result, and getFallbackLoadable pops cached instances until one has a ready NativeAdapter,
 * adopting that adapter and its refreshed load result. Unlike the fullscreen version, it sends no
 * callback for discarded ads and does not refresh load info before the readiness check.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdPromiseNative(
    private val cacheService: AdCacheService,
    private var loadResult: InternalLoadResult,
) : LoadResult3 {

    private var loadable: Loadable = NoOpAdPromise()

    override fun getLoadable(): Loadable = loadable

    override fun addListener(forwarder: AdapterExpirationListener) {}

    override fun getLoadResult(): InternalLoadResult = loadResult

    override fun getFallbackLoadable(): Loadable {
        val nextAd = findReadyNativeAd()
        if (nextAd != null) {
            loadable = nextAd.adapter
            nextAd.refreshLoadInfo()
            loadResult = nextAd.loadResult
        }

        // The logged flag is true when no ready ad has been adopted, since loadable is then still
        // the no-op.
        XMediatorLogger.debug(Category.adRepository) { consumeEmptyCacheMessage(this) }
        return loadable
    }

    private fun findReadyNativeAd(): WaterfallInstance? {
        var instance = cacheService.pop()
        while (instance != null) {
            // An adapter that is not a NativeAdapter, or is not ready, is logged, destroyed and
            // skipped; an empty cache ends the loop with null.
            val adapter = instance.adapter as? NativeAdapter
            if (adapter?.isReady() == true) {
                return instance
            }
            XMediatorLogger.warning(Category.adRepository) { "${noLongerAvailableMessage(instance)}" }
            instance.adapter.destroy()
            instance = cacheService.pop()
        }
        return null
    }

    private companion object {
        fun noLongerAvailableMessage(instance: WaterfallInstance?) =
            " AdPromiseNative - no longer available $instance"

        fun consumeEmptyCacheMessage(adPromise: AdPromiseNative) =
            "AdPromiseNative consume. Cache is empty = ${adPromise.loadable is NoOpAdPromise}"
    }
}
