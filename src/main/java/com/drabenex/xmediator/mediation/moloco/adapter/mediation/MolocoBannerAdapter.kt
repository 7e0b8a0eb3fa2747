package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.moloco.sdk.publisher.AdLoadListener
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import java.lang.ref.WeakReference

// Wraps one Moloco banner loaded from the won bid; its view is exposed once the ad loads.
internal class MolocoBannerAdapter(
    private val loadParams: MolocoLoadParams,
    private val bannerSize: BannerSize,
    private val activityWeakReference: WeakReference<Activity>,
) : BannerAdapter {

    override var view: View? = null
    override var networkImpressionAware = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private var banner: Banner? = null

    private val adLoadListener = object : AdLoadListener {
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "Banner loaded: ${loadParams.adUnitId}" }
            view = banner
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            XMediatorLogger.warning(Category.moloco) { "Banner failed to load: ${molocoAdError.description}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name, molocoAdError.description)
            )
        }
    }

    private val adShowListener = object : AdShowListener {
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name))
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            showListener?.onClicked()
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            showListener?.onDismissed()
        }
    }

    override fun load() {
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        Moloco.createBanner(activity, loadParams.adUnitId, bannerSize.width, bannerSize.height) { created ->
            if (created == null) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "AD_NOT_CREATED"))
            } else {
                banner = created
                created.adShowListener = adShowListener
                created.load(loadParams.bidResponse, adLoadListener)
            }
        }
    }

    override fun destroy() {
        banner?.destroy()
        banner = null
        view = null
    }
}
