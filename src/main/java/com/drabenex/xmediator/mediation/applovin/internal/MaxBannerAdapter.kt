/*
 * Exposes a banner already prepared inside BannerParams as a BannerAdapter. The listener
 * properties read and write through to the wrapped banner, while view and networkImpressionAware
 * are copied once at construction. load sends no request and only reports the stored loadResult.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

internal class MaxBannerAdapter(params: BannerParams) : BannerAdapter {
    private val adWrapper = params.adWrapper

    override var loadListener: LoadableListener?
        get() = adWrapper.banner.loadListener
        set(value) {
            adWrapper.banner.loadListener = value
        }
    override var showListener: AdapterShowListener?
        get() = adWrapper.banner.showListener
        set(value) {
            adWrapper.banner.showListener = value
        }
    /**
     * Copied at construction, so a later change to the banner's view is not seen here.
     */
    override var view: View? = adWrapper.banner.view
    override var networkImpressionAware: Boolean = adWrapper.banner.networkImpressionAware

    override fun destroy() {
        adWrapper.banner.destroy()
    }

    /**
     * A stored loadResult supplies the price and network name; without one, a default
     * AdapterLoadInfo is reported. Nothing is sent while loadListener is null.
     */
    override fun load() {
        loadListener?.onLoaded(adWrapper.loadResult?.let { AdapterLoadInfo(it.price, it.networkName) } ?: AdapterLoadInfo())
    }
}
