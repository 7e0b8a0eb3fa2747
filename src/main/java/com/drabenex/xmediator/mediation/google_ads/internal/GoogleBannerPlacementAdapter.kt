/*
 * Presents a banner already loaded while bidding as an ordinary BannerAdapter. The view,
 * impression awareness, show listener and destroy all pass through to the wrapped adapter, and the
 * cache entry decides whether a load may succeed.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Banner adapter of a won bid: shows the view the bidder already loaded; each cached bid loads once. */
internal class GoogleBannerPlacementAdapter(
    private val placementId: String,
    private val subNetworkName: String?,
    private val biddedBanner: GoogleBannerAdapter,
    private val bidCache: BidCache?,
) : BannerAdapter {
    override var loadListener: LoadableListener? = null

    override val view: View? get() = biddedBanner.view

    override val networkImpressionAware: Boolean get() = biddedBanner.networkImpressionAware

    /**
     * The listener is kept on the wrapped banner, so its show events reach whoever set it here.
     */
    override var showListener: AdapterShowListener?
        get() = biddedBanner.showListener
        set(value) {
            biddedBanner.showListener = value
        }

    override fun load() {
        // With a cache, a bid can be loaded only while its placement entry exists: the second load
        // finds it gone and fails with ALREADY_USED. Without a cache every load succeeds.
        if (bidCache != null && bidCache.restoreFromCache(placementId) == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_USED"))
        } else {
            // The listener is told first and the entry is removed afterwards, so the first load of
            // a cached bid always reports success.
            loadListener?.onLoaded(AdapterLoadInfo(networkName = subNetworkName))
            bidCache?.remove(placementId)
        }
    }

    override fun destroy() = biddedBanner.destroy()
}
