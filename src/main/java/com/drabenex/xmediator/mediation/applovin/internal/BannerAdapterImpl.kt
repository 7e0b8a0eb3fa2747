/*
 * Wraps MaxBannerAd as a BannerAdapter whose listeners are stored on the banner itself. load binds
 * a callback that turns the banner's load outcome into LoadableListener events, with success
 * carrying the creative id, network name and reported eCPM.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class BannerAdapterImpl(private val banner: MaxBannerAd) : BannerAdapter {

    /**
     * This is set from banner.view at construction and set again on each successful load, so it
     * reflects the banner's view as of the last load.
     */
    override var view: View? = banner.view

    /**
     * This is a snapshot taken at construction, so later changes on the banner are not seen here.
     */
    override var networkImpressionAware: Boolean = banner.networkImpressionAware

    override fun destroy() = banner.destroy()

    override var loadListener: LoadableListener?
        get() = banner.loadListener
        set(value) {
            banner.loadListener = value
        }

    override var showListener: AdapterShowListener?
        get() = banner.showListener
        set(value) {
            banner.showListener = value
        }

    override fun load() {
        banner.bindListenerAndLoad(object : MaxBannerAd.LoadCallback {
            override fun onLoaded(ad: MaxAd) {
                view = banner.view
                // loadListener is read when the callback fires, so a listener set after load()
                // still gets the result; with no listener, the event is dropped.
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        requestId = ad.creativeId,
                        networkId = ad.networkName,
                        extras = mapOf(
                            "reported_ecpm" to ad.getCpm(),
                        )
                    )
                )
            }

            override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        })
    }
}
