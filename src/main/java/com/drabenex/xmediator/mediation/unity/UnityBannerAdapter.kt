/*
 * Wraps a Unity Ads BannerView behind the mediation BannerAdapter interface. load() builds a
 * BannerView for the held activity, sized from the mediation BannerSize, publishes it through
 * view, and starts the network request. The SDK then calls back into bannerListener, which
 * forwards load success, load failure and clicks to whichever loadListener and showListener are
 * set at that moment. So both listeners should be assigned before load() is called. destroy()
 * tears down the BannerView.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.lang.ref.WeakReference

class UnityBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityWeakReference: WeakReference<Activity>
) : BannerAdapter {

    override var networkImpressionAware: Boolean = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    private var bannerView: BannerView? = null

    private val bannerListener = object : BannerView.Listener() {
        override fun onBannerLoaded(bannerAdView: BannerView) {
            XMediatorLogger.info(Category.unity) { "onBannerLoaded: placementId: ${bannerAdView.placementId}" }
            loadListener?.onLoaded()
        }

        override fun onBannerClick(bannerAdView: BannerView) {
            showListener?.onClicked()
        }

        override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
            XMediatorLogger.info(Category.unity) { "onBannerFailedToLoad: ${errorInfo.errorMessage} " }
            // The error code enum's ordinal is passed as the numeric code, so the value is the
            // constant's position in that enum.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorInfo.errorCode.ordinal, errorInfo.errorMessage))
        }

        // Shown events are received but nothing is forwarded to showListener.
        override fun onBannerShown(bannerAdView: BannerView) {
        }
    }

    private fun getBannerSize(): UnityBannerSize = UnityBannerSize(bannerSize.width, bannerSize.height)

    override fun destroy() {
        bannerView?.destroy()
        // Clearing the field lets a later load() build a fresh BannerView, and makes a second
        // destroy() a no-op.
        bannerView = null
    }

    override fun load() {
        // If the activity has already been collected, no view is created and the failure is
        // reported synchronously with a null code.
        activityWeakReference.get()?.let { activity ->
            bannerView = BannerView(activity, loadParams.placementId, getBannerSize()).apply {
                // The listener is attached before load() so that callbacks fired by this request
                // reach the forwarders above.
                listener = bannerListener
            }
            view = bannerView
            bannerView?.load()
        } ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
        }
    }
}
