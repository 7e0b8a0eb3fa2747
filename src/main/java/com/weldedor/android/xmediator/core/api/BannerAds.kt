/*
 * Keeps one banner per placement id and gives callers access to its view, its ad space and its
 * teardown. create builds a BannerWrapper through the factory and starts its first load, and later
 * calls for that id find it in the concurrent map. The wrapper registers itself as the banner's
 * listener, so load, impression and click events travel from the banner through the wrapper to the
 * BannerEventNotifier. That notifier is shared with addListener and removeListener, so a listener
 * hears every placement, and each callback names the placement it belongs to.
 */
package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Public entry point for banners. Keeps one banner per placement id and reports its events through
 * the shared event notifier.
 */
class BannerAds internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory,
) {
    /**
     * Keyed by placement id; an entry lives from create until destroy, and the wrapper owns the
     * Banner that reads and writes go through.
     */
    private val banners = ConcurrentHashMap<String, BannerWrapper>()

    /** A placement already created is kept as is; the banner reloads by itself after the first load. */
    fun create(placementId: String, size: Banner.Size) {
        // Creation and the first load run inside the default lambda, so a call for an id already
        // stored returns the stored wrapper and ignores the new size.
        banners.getOrPut(placementId) { bannerWrapperFactory.create(placementId, size).also { it.banner.load() } }
    }

    /**
     * Null when the placement was never created or has been destroyed.
     */
    fun getView(placementId: String): View? = banners[placementId]?.banner?.view

    fun setAdSpace(placementId: String, adSpace: String?) {
        // An unknown placement id makes this a no-op, and the value is not kept for a later
        // create.
        banners[placementId]?.banner?.adSpace = adSpace
    }

    fun destroy(placementId: String) {
        // The entry leaves the map before the banner is destroyed, so a later create for the same
        // id builds a fresh banner; an unknown id does nothing.
        banners.remove(placementId)?.banner?.destroy()
    }

    fun addListener(listener: Listener) = eventNotifier.addListener(listener)

    fun removeListener(listener: Listener) = eventNotifier.removeListener(listener)

    /**
     * Only onImpression has no default body, so every implementer must supply it.
     */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult) {}
        fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) {}
        fun onImpression(placementId: String, impressionData: ImpressionData)
        fun onClicked(placementId: String) {}
    }
}
