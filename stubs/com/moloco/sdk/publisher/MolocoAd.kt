// Stand-in for the Moloco SDK (not its real code): only the members the adapters call.
package com.moloco.sdk.publisher

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class MolocoAd(val adUnitId: String)

class MolocoAdError(val adUnitId: String, val errorType: ErrorType, val description: String) {
    enum class ErrorType { AD_SHOW_ERROR_NOT_LOADED }
}

interface AdLoadListener {
    fun onAdLoadSuccess(molocoAd: MolocoAd)
    fun onAdLoadFailed(molocoAdError: MolocoAdError)
}

interface AdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)
    fun onAdShowFailed(molocoAdError: MolocoAdError)
    fun onAdClicked(molocoAd: MolocoAd)
    fun onAdHidden(molocoAd: MolocoAd)
}

interface RewardedAdShowListener : AdShowListener {
    fun onUserRewarded(molocoAd: MolocoAd)
}

/**
 * Loading the bid's ad completes on the main thread. A banner is shown once loaded; a fullscreen ad
 * shows once on request and is then hidden.
 */
class Banner internal constructor(context: Context, val adUnitId: String, width: Int, height: Int) : FrameLayout(context) {
    var adShowListener: AdShowListener? = null

    /**
     * Unlike the Moloco SDK, the bid response is ignored, the load always succeeds and a show
     * callback follows at once.
     */
    fun load(bidResponse: String?, listener: AdLoadListener) {
        Handler(Looper.getMainLooper()).post {
            val ad = MolocoAd(adUnitId)
            listener.onAdLoadSuccess(ad)
            adShowListener?.onAdShowSuccess(ad)
        }
    }

    fun destroy() {
        adShowListener = null
    }
}

open class FullscreenAd internal constructor(val adUnitId: String) {
    var isLoaded = false
        private set

    fun load(bidResponse: String?, listener: AdLoadListener) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            listener.onAdLoadSuccess(MolocoAd(adUnitId))
        }
    }

    /**
     * The activity is ignored and nothing is displayed, and a rewarded listener is rewarded on
     * every show.
     */
    fun show(activity: Activity, listener: AdShowListener) {
        val ad = MolocoAd(adUnitId)
        if (!isLoaded) {
            listener.onAdShowFailed(MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED, "No ad loaded"))
            return
        }
        isLoaded = false
        listener.onAdShowSuccess(ad)
        if (listener is RewardedAdShowListener) listener.onUserRewarded(ad)
        listener.onAdHidden(ad)
    }

    fun destroy() {
        isLoaded = false
    }
}

class InterstitialAd internal constructor(adUnitId: String) : FullscreenAd(adUnitId)

class RewardedInterstitialAd internal constructor(adUnitId: String) : FullscreenAd(adUnitId)
