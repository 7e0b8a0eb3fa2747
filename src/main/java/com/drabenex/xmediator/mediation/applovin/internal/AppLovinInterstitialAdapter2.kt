/*
 * Holds at most one loaded AppLovin ad. onLoad fills it from the zone's load callback, and
 * onShowed takes it out before displaying it. isReady only reports whether that field is set, so
 * it turns false as soon as a show starts or the adapter is destroyed. Load and display outcomes
 * go to the base class's nullable listeners, which drop events when they are unset.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Interstitial adapter for one AppLovin zone: loads the zone's next ad and shows it once in an interstitial dialog. */
internal class AppLovinInterstitialAdapter2(
    private val application: Application,
    private val zone: AppLovinZone,
) : InterstitialAdapter() {

    private var ad: AppLovinAd? = null

    override fun isReady() = ad != null

    override fun onLoad() {
        XMediatorLogger.debug(Category.appLovin) { "Interstitial onLoad zoneId: ${zone.zoneId}" }
        AppLovinSdk.getInstance(application).adService.loadNextAdForZoneId(zone.zoneId, object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd) {
                // A later successful load overwrites the previous ad; a failed load leaves it in
                // place.
                ad = appLovinAd
                loadListener?.onLoaded(AdapterLoadInfo())
            }

            override fun failedToReceiveAd(errorCode: Int) {
                XMediatorLogger.debug(Category.appLovin) { "Interstitial failedToReceiveAd errorCode: $errorCode" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
            }
        })
    }

    override fun onShowed(activity: Activity) {
        // Copied to a local so the null check and the show use the same ad.
        val loaded = ad
        if (loaded == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(null, "NO_LONGER_AVAILABLE"))
            return
        }
        // Cleared before showing, so a second show fails with NO_LONGER_AVAILABLE instead of
        // replaying the ad.
        ad = null
        // The dialog is built with the activity's SDK instance. Its listeners are attached before
        // showAndRender, so no display event is missed.
        AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity).apply {
            setAdDisplayListener(object : AppLovinAdDisplayListener {
                override fun adDisplayed(ad: AppLovinAd) {
                    showListener?.onShowed()
                }

                override fun adHidden(ad: AppLovinAd) {
                    showListener?.onDismissed()
                }
            })
            setAdClickListener { showListener?.onClicked() }
            showAndRender(loaded)
        }
    }

    override fun onDestroy() {
        ad = null
    }
}
