/*
 * Wraps an Amazon DTBAdView as a banner adapter. load creates the view with an inner listener,
 * fetches the ad from the bid info of the response held since construction, and publishes the view
 * through the view property. SDK callbacks go to loadListener for loaded or failed, and to
 * showListener for shown, clicked, dismissed and impression. Each callback is logged with an
 * extras string built once from the response and slot. Whether destroy releases the native view
 * depends on a flag set for the whole network.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.XMediatorApsMediationNetwork
import com.drabenex.xmediator.mediation.aps.utils.aps
import com.drabenex.xmediator.mediation.aps.utils.toExtras

internal class ApsBannerAdapter(
    private val context: Context,
    private val dtbAdResponse: DTBAdResponse,
    val slotId: String?,
) : BannerAdapter {

    /**
     * Built with an empty slot id when slotId is null. In this class it serves only as log
     * context.
     */
    private var extras: String = dtbAdResponse.toExtras(slotId.orEmpty(), BidType.MRAID)
    private var adView: DTBAdView? = null
    /**
     * Starts null because adView is still null during construction. It is set in load, so it holds
     * a view only after load has run.
     */
    override var view: View? = adView
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = true

    override fun destroy() {
        // When the flag is off, the native view is not destroyed here and only the log runs.
        if (XMediatorApsMediationNetwork.bannerDestroy) {
            adView?.destroy()
        }
        XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:destroy -> $extras" }
    }

    override fun load() {
        XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:load -> $extras" }
        // Each load creates a fresh view and listener. The listener is an inner class so it can
        // reach this adapter's listeners and extras.
        adView = DTBAdView(context, BannerListener())
        val bidInfo = SDKUtilities.getBidInfo(dtbAdResponse)
        adView?.apply {
            fetchAd(bidInfo)
            // WRAP_CONTENT lets the view take the size of its loaded content.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Republishes the new instance so callers reading view get the one created by this load.
        view = adView
    }

    inner class BannerListener : DTBAdBannerListener {
        override fun onAdClicked(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdClicked -> $extras" }
            showListener?.onClicked()
        }

        override fun onAdClosed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdClosed -> $extras" }
            showListener?.onDismissed()
        }

        override fun onAdFailed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdFailed -> $extras" }
            // The callback passes only the view and no error detail, so a fixed code is reported.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdLeftApplication(view: View?) {
            // Only logged. No listener is notified.
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdLeftApplication -> $extras" }
        }

        override fun onAdLoaded(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdLoaded -> $extras" }
            loadListener?.onLoaded()
        }

        override fun onAdOpen(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdOpen -> $extras" }
            showListener?.onShowed()
        }

        override fun onImpressionFired(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onImpressionFired -> $extras" }
            // Lets the mediation layer count the impression the network reports, which is why
            // networkImpressionAware is true.
            showListener?.onNetworkImpression()
        }
    }
}
