/*
 * Fullscreen promise that starts with a no-op loadable and the load result it was built with, and
 * only picks a real adapter when getFallbackLoadable is called. That call drains the cache service
 * through pop until it finds a usable instance, then adopts its adapter and refreshed load result;
 * fullscreen ads that are not ready are reported through onCached and destroyed on the way.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdPromiseFullscreen(
    private val cacheService: AdCacheService,
    private var loadResult: InternalLoadResult,
    private val onCached: ((WaterfallInstance) -> Unit)?,
) : LoadResult3 {

    private var loadable: Loadable = NoOpAdPromise()

    override fun getLoadable(): Loadable = loadable

    override fun addListener(forwarder: AdapterExpirationListener) {}

    override fun getLoadResult(): InternalLoadResult = loadResult

    /**
     * If the cache yields nothing, the current loadable, at first the no-op, and the current load
     * result stay as they were.
     */
    override fun getFallbackLoadable(): Loadable {
        val nextAd = findReadyCachedAd()
        if (nextAd != null) {
            loadable = nextAd.adapter
            nextAd.refreshLoadInfo()
            loadResult = nextAd.loadResult
        }

        XMediatorLogger.debug(Category.adRepository) { fullscreenCallingCacheMessage() }
        return loadable
    }

    private fun findReadyCachedAd(): WaterfallInstance? {
        var instance: WaterfallInstance? = cacheService.pop()
        while (instance != null) {
            // Load info is refreshed before the ad type is read, so the type check uses current
            // data.
            instance.refreshLoadInfo()
            val type = instance.loadResult.adType
            when (type) {
                // Banner and native instances are returned without any readiness check.
                AdType.BANNER -> return instance
                AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN -> {
                    // Fullscreen types count as usable only when the adapter is Showable and
                    // reports ready; an adapter that is not Showable is handled the same as one
                    // that is not ready.
                    val adapter = instance.adapter as? Showable
                    if (adapter?.isReady() == true) {
                        return instance
                    } else {
                        onCached?.invoke(instance)
                        XMediatorLogger.warning(Category.adRepository) {
                            noLongerAvailableMessage(type, instance)
                        }
                        // Each discarded instance is reported, then destroyed, and the loop moves
                        // on to the next pop.
                        instance.adapter.destroy()
                    }
                }
                AdType.NATIVE -> return instance
            }
            instance = cacheService.pop()
        }
        return null
    }

    private companion object {
        fun noLongerAvailableMessage(type: AdType, instance: WaterfallInstance?) =
            " $type - no longer available $instance"

        fun fullscreenCallingCacheMessage() = "AdPromiseFullscreen calling cacheService"
    }
}
