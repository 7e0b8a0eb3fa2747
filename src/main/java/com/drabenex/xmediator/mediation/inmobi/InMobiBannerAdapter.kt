/*
 * Wraps an InMobi banner as a BannerAdapter. load builds a fresh InMobiBanner sized from
 * bannerSize, attaches the shared listener and exposes the banner as the adapter's view. It then
 * loads from the bid response when one exists and makes a plain request otherwise. The listener
 * forwards load results, display, impressions and clicks to loadListener and showListener; the
 * other callbacks only log. Both listeners are read when each callback fires, so they must be set
 * before load for events to reach them.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

class InMobiBannerAdapter(
    private val applicationContext: Context,
    private val inMobiLoadParams: InMobiLoadParams,
    private val bannerSize: BannerSize
): BannerAdapter {
    /**
     * Null until load runs; each load replaces it.
     */
    private var inMobiBanner: InMobiBanner? = null

    override var view: View? = null
    /**
     * True because onAdImpression forwards the network's impression to showListener.
     */
    override var networkImpressionAware = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * A single listener instance, reused by every banner that load creates.
     */
    private val bannerListener = object : BannerAdEventListener() {
        override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.inMobi) { "onAdLoaded placementId:${inMobiLoadParams.placementId}" }
            // The creative ID from the ad's meta info is the only load info passed on.
            loadListener?.onLoaded(AdapterLoadInfo(info.creativeID))
        }

        override fun onAdLoadFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
            XMediatorLogger.warning(Category.inMobi) { "onFailedToLoad placementId ${inMobiLoadParams.placementId}: with code ${status.statusCode} -> ${status.message}" }
            // Unlike the Google path, the first slot is null and the status code goes in the
            // second slot as text.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, status.statusCode.toString(), status.message)
            )
        }

        // Only logs; success reaches loadListener through onAdLoadSucceeded alone.
        override fun onAdFetchSuccessful(banner: InMobiBanner, adMetaInfo: AdMetaInfo) {
            XMediatorLogger.debug(Category.inMobi) { "onAdFetchSuccessful placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onAdDisplayed(banner: InMobiBanner) {
            showListener?.onShowed()
        }

        // Only logs; loadListener hears of failures through onAdLoadFailed alone.
        override fun onAdFetchFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.inMobi) { "onAdFetchFailed placementId:${inMobiLoadParams.placementId}" }
        }

        // Drives the network impression reported because networkImpressionAware is true.
        override fun onAdImpression(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "onImpressionRecorded placementId:${inMobiLoadParams.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(banner: InMobiBanner, params: MutableMap<Any, Any>?) {
            XMediatorLogger.debug(Category.inMobi) { "onAdClicked placementId:${inMobiLoadParams.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdDismissed(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "onAdDismissed placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onUserLeftApplication(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "onUserLeftApplication placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onRewardsUnlocked(banner: InMobiBanner, rewards: MutableMap<Any, Any>?) {
            XMediatorLogger.debug(Category.inMobi) { "onRewardsUnlocked placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreationFailed placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onRequestPayloadCreated(payload: ByteArray?) {
            XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreated placementId:${inMobiLoadParams.placementId}" }
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.inMobi) { "onDestroy" }
        // If load never ran, inMobiBanner is null and this call is skipped; only view is cleared.
        inMobiBanner?.destroy()
        view = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.inMobi) { "onLoad" }

        inMobiBanner = InMobiBanner(applicationContext, inMobiLoadParams.placementId).apply {
            // Width and height are passed straight from bannerSize.
            setBannerSize(bannerSize.width, bannerSize.height)
        }
        // The listener is attached before either load call, so no result callback can miss it.
        inMobiBanner?.setListener(bannerListener)
        // The InMobiBanner is itself the View handed to the host.
        view = inMobiBanner
        // With a bid response, its text is converted with Kotlin's default UTF-8 toByteArray and
        // loaded as a payload. Without one, the run branch makes a plain request for the placement
        // id.
        inMobiLoadParams.bidResponse?.let { data ->
            inMobiBanner?.load(data.toByteArray())
        } ?: run {
            inMobiBanner?.load()
        }
    }
}
