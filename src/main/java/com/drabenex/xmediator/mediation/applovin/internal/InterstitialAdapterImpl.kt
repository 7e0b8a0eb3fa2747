/*
 * Presents a holder's handler as an InterstitialAdapter, forwarding readiness, show and destroy to
 * it. onLoad issues no ad request; it only reports the handler's current readiness as a load
 * success or failure.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class InterstitialAdapterImpl(
    params: MaxInterstitialAd2
) : InterstitialAdapter() {

    /**
     * The holder is read from params once, at construction.
     */
    private val holder = params.holder

    override var showListener: AdapterShowListener?
        get() = holder.handler.showListener
        set(value) {
            holder.handler.showListener = value
        }

    override fun isReady(): Boolean {
        return holder.handler.isReady()
    }

    override fun onDestroy() {
        holder.handler.destroy()
    }

    override fun onLoad() {
        if (isReady()) {
            loadListener?.onLoaded(
                holder.loadResult?.let { AdapterLoadInfo(it.creativeId, it.networkName) } ?: AdapterLoadInfo()
            )
        } else {
            // Unexpected is used rather than RequestFailed because no request is made at this
            // point.
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun onShowed(activity: Activity) {
        holder.handler.show(activity)
    }
}
