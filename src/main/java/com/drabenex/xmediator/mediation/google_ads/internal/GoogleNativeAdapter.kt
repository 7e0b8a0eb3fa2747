/*
 * Loads a Google native ad and later places the app's own native view inside a Google ad view.
 * load builds the request asynchronously, then an AdLoader whose callbacks report success or
 * failure and pass impressions and clicks on to showListener. nativeAd is the state the steps
 * share: load fills it, isReady and render read it, destroy releases it. render must follow a
 * successful load or it fails with ShowFailed.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.WeakReference

/**
 * A Google native ad: loaded through AdLoader, rendered by filling the app's NativeView with the
 * ad's assets inside a NativeAdView, which records the impression.
 */
internal class GoogleNativeAdapter(
    private val loadParams: AdLoadParams,
    private val application: Application,
    private val logger: AdLogger,
    private val adRequestResolver: AdRequestResolver,
    private val activityWeakReference: WeakReference<Activity>,
) : NativeAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    private var nativeAd: NativeAd? = null

    /**
     * Each readiness check also logs its result.
     */
    override fun isReady(): Boolean = (nativeAd != null).also { logger.debug { "Adapter isReady() called - Result: $it" } }

    override fun load() {
        logger.debug { "Adapter load() called" }
        // A request that cannot be built is reported as a load failure and no AdLoader is created.
        // Otherwise ActivityContextResolver chooses the loader's context from the load params, the
        // activity reference and the application.
        adRequestResolver.buildAdRequest { result ->
            when (result) {
                is Either.Error -> AdEventLogger.notifyLoadFailed(this, result.error, logger)
                is Either.Success -> AdLoader.Builder(ActivityContextResolver.resolveContext(loadParams, activityWeakReference, application), loadParams.adUnitId)
                    .forNativeAd { ad ->
                        nativeAd = ad
                        // The ad is stored before the load is reported, so isReady is already true
                        // when listeners hear of it.
                        AdEventLogger.notifyLoaded(this, ad.responseInfo, logger, null)
                    }
                    .withAdListener(object : AdListener() {
                        // The SDK's error code and message are kept in RequestFailed.
                        override fun onAdFailedToLoad(adError: LoadAdError) =
                            AdEventLogger.notifyLoadFailed(this@GoogleNativeAdapter, AdapterLoadError.RequestFailed(adError.code, null, adError.message), logger)
                        // Impressions recorded by the NativeAdView are passed on as network
                        // impressions.
                        override fun onAdImpression() { showListener?.onNetworkImpression() }
                        override fun onAdClicked() { showListener?.onClicked() }
                    })
                    .build()
                    .loadAd(result.value)
            }
        }
    }

    override suspend fun render(view: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView> {
        logger.debug { "Adapter render() called" }
        // With no loaded ad, rendering fails instead of returning an empty view.
        val ad = nativeAd ?: return AdapterShowError.ShowFailed(errorName = "native ad not loaded").error()
        val components = mutableSetOf<NativeComponent>()
        // The app's view is put inside a new NativeAdView created with the app view's own context.
        val adView = NativeAdView(view.view.context)
        adView.addView(view.view)
        // Each optional slot of NativeView is filled and registered only if present, and
        // components records which ones were, e.g. a view with a title and a button but no body
        // gives TITLE_LABEL and CALL_TO_ACTION_BUTTON.
        view.title?.let { it.text = ad.headline; adView.setHeadlineView(it); components += NativeComponent.TITLE_LABEL }
        view.body?.let { it.text = ad.body; adView.setBodyView(it); components += NativeComponent.BODY_LABEL }
        view.callToAction?.let { it.text = ad.callToAction; adView.setCallToActionView(it); components += NativeComponent.CALL_TO_ACTION_BUTTON }
        // Called after the asset views are set, so the ad view binds the ad to them.
        adView.setNativeAd(ad)
        return NativeAdapterView(adView, components).success()
    }

    /**
     * Releases the SDK ad and clears the reference, so isReady is false and render fails after
     * this.
     */
    override fun destroy() {
        logger.debug { "Adapter destroy() called" }
        nativeAd?.destroy()
        nativeAd = null
    }
}
