package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.moloco.sdk.publisher.AdLoadListener
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import java.lang.ref.WeakReference

// Wraps one Moloco interstitial ad loaded from the won bid.
internal class MolocoInterstitialAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
) : InterstitialAdapter() {

    private var ad: InterstitialAd? = null

    private val adLoadListener = object : AdLoadListener {
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "Interstitial loaded: ${loadParams.adUnitId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            XMediatorLogger.warning(Category.moloco) { "Interstitial failed to load: ${molocoAdError.description}" }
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

    override fun isReady(): Boolean = ad?.isLoaded ?: false

    // Like the banner, a load needs the activity to still be alive.
    override fun onLoad() {
        if (activityWeakReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        Moloco.createInterstitial(loadParams.adUnitId) { created ->
            if (created == null) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "AD_NOT_CREATED"))
            } else {
                ad = created
                created.load(loadParams.bidResponse, adLoadListener)
            }
        }
    }

    override fun onShowed(activity: Activity) {
        ad?.show(activity, adShowListener)
    }

    override fun onDestroy() {
        ad?.destroy()
        ad = null
    }
}
