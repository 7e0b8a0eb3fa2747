/*
 * Loads and exposes one Mintegral banner. load builds an MBBannerView from the activity, sized
 * from the core BannerSize and keyed by the placement and unit ids. Mintegral's callbacks then
 * flow through one listener object to the loadListener and showListener the core set beforehand.
 * The view becomes visible to the core only after a successful load. destroy releases the
 * Mintegral view and clears both references.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.BannerAdWithCodeListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import java.lang.ref.WeakReference
import com.mbridge.msdk.out.BannerSize as MBridgeBannerSize

/** Wraps one Mintegral banner view of the requested size; a load needs the activity to still be alive. */
internal class MintegralBannerAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var view: View? = null
    /**
     * Impressions come from Mintegral's onLogImpression, which is forwarded as
     * onNetworkImpression.
     */
    override var networkImpressionAware = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private var bannerView: MBBannerView? = null

    private val bannerListener = object : BannerAdWithCodeListener {
        override fun onLoadSuccessed(ids: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "Banner onLoadSuccessed: $ids" }
            // The view is published only here, so a failed load leaves it null.
            view = bannerView
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onLoadFailedWithCode(ids: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.warning(Category.mintegral) { "Banner onLoadFailed with code: $errorCode errorMessage: $errorMessage for $ids" }
            // The Mintegral code and message pass through as they are. The ids are only logged.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorDescription = errorMessage))
        }

        override fun onLogImpression(ids: MBridgeIds) {
            showListener?.onNetworkImpression()
        }

        override fun onClick(ids: MBridgeIds) {
            showListener?.onClicked()
        }

        override fun onCloseBanner(ids: MBridgeIds) {
            showListener?.onDismissed()
        }
    }

    override fun load() {
        val activity = activityWeakReference.get()
        if (activity == null) {
            // A dead activity fails through the listener right away, with no error code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        bannerView = MBBannerView(activity).apply {
            // The size is built from bannerSize's own width and height rather than from a preset
            // Mintegral size.
            init(
                MBridgeBannerSize(MBridgeBannerSize.DEV_SET_TYPE, bannerSize.width, bannerSize.height),
                loadParams.placementId,
                loadParams.unitId
            )
            // The listener is attached before load, so no load callback can be missed.
            setBannerAdListener(bannerListener)
            load()
        }
    }

    override fun destroy() {
        // Both references are cleared so the released view is never handed out again.
        bannerView?.release()
        bannerView = null
        view = null
    }
}
