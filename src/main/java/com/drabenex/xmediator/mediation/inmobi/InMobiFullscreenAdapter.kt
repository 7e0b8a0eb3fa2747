/*
 * Wraps one InMobi interstitial as a rewarded fullscreen adapter. onLoad builds a fresh
 * interstitial for the configured placement and starts a load, either from a bid response or as a
 * plain request. The SDK reports back through a single listener object: load results go to
 * loadListener, display events go to showListener, unlocked rewards go to rewardListener, and the
 * remaining callbacks only log. The interstitial field is the only mutable state, so onLoad must
 * run before onShowed can show anything, and onDestroy clears that field.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiFullscreenAdapter(
    private val applicationContext: Context,
    private val inMobiLoadParams: InMobiLoadParams,
) : RewardedAdapter() {

    /**
     * Null until onLoad runs and again after onDestroy; each onLoad call replaces it with a new
     * instance.
     */
    private var inMobiInterstitial: InMobiInterstitial? = null

    /**
     * A missing interstitial counts as not ready, so a never-loaded or destroyed adapter returns
     * false.
     */
    override fun isReady(): Boolean = inMobiInterstitial?.isReady() ?: false

    override fun onDestroy() {
        // Once this is null, isReady returns false and onShowed reports a show failure instead of
        // showing.
        inMobiInterstitial = null
        XMediatorLogger.debug(Category.inMobi) { "onDestroy" }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.inMobi) { "onLoad" }
        // The listener is given to the constructor, so every SDK callback for this instance
        // arrives through interstitialAdEventListener.
        inMobiInterstitial = InMobiInterstitial(applicationContext, inMobiLoadParams.placementId, interstitialAdEventListener)
        // With a bid response, its string is encoded as US-ASCII bytes (characters outside ASCII
        // become '?') and passed to load. The let block ends in a Unit-returning log call, so it
        // is never null and the elvis no-argument load runs only when bidResponse is null.
        inMobiLoadParams.bidResponse?.let { bidResponse ->
            inMobiInterstitial?.load(bidResponse.toByteArray(Charsets.US_ASCII))
            XMediatorLogger.debug(Category.inMobi) { "onLoad with bidResponse" }
        } ?: inMobiInterstitial?.load()
    }

    /**
     * This property is initialised when the adapter is constructed, so it already exists by the
     * time onLoad passes it to the SDK.
     */
    private val interstitialAdEventListener: InterstitialAdEventListener =
        object : InterstitialAdEventListener {
            override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
                XMediatorLogger.debug(Category.inMobi) { "onAdLoaded placementId:${inMobiLoadParams.placementId}" }

                // Only the creative ID from the SDK metadata is passed on to the load listener.
                loadListener?.onLoaded(AdapterLoadInfo(info.creativeID))
            }

            override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                XMediatorLogger.warning(Category.inMobi) { "onFailedToLoad placementId:${inMobiLoadParams.placementId}: with code ${status.statusCode} -> ${status.message}" }

                // The numeric status code is turned into a string, and the SDK message is passed
                // along as the error text.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        null,
                        status.statusCode.toString(),
                        status.message
                    )
                )
            }

            // Impressions are reported separately from onAdDisplayed, so a listener may get both
            // onNetworkImpression and onShowed for one display.
            override fun onAdImpression(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onImpressionRecorded placementId:${inMobiLoadParams.placementId}" }
                showListener?.onNetworkImpression()
            }

            // Log only; showListener hears about the display only once onAdDisplayed fires.
            override fun onAdWillDisplay(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onAdWillDisplay placementId:${inMobiLoadParams.placementId}" }
            }

            override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
                XMediatorLogger.debug(Category.inMobi) { "onAdShown placementId:${inMobiLoadParams.placementId}" }
                showListener?.onShowed()
            }

            override fun onAdDisplayFailed(ad: InMobiInterstitial) {
                XMediatorLogger.warning(Category.inMobi) { "onFailedToShow placementId:${inMobiLoadParams.placementId}" }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed())
            }

            override fun onAdDismissed(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onAdDismiss placementId:${inMobiLoadParams.placementId}" }
                showListener?.onDismissed()
            }

            override fun onAdClicked(ad: InMobiInterstitial, params: MutableMap<Any?, Any?>?) {
                XMediatorLogger.debug(Category.inMobi) { "onAdClicked placementId:${inMobiLoadParams.placementId}" }
                showListener?.onClicked()
            }

            override fun onRewardsUnlocked(ad: InMobiInterstitial, params: MutableMap<Any?, Any?>?) {
                XMediatorLogger.debug(Category.inMobi) { "onRewardEarned placementId:${inMobiLoadParams.placementId}" }
                // The reward goes to rewardListener, not showListener, so reward handling is
                // independent of the show callbacks.
                rewardListener?.onEarnReward()
            }

            override fun onUserLeftApplication(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onUserLeftApplication placementId:${inMobiLoadParams.placementId}" }
            }

            // Fetch events are log-only; the load outcome reaches the listener only through
            // onAdLoadSucceeded or onAdLoadFailed.
            override fun onAdFetchSuccessful(ad: InMobiInterstitial, info: AdMetaInfo) {
                XMediatorLogger.debug(Category.inMobi) { "onAdFetchSuccessful placementId:${inMobiLoadParams.placementId}" }
            }

            override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                XMediatorLogger.debug(Category.inMobi) { "onAdFetchFailed placementId:${inMobiLoadParams.placementId}" }
            }

            // Payload callbacks are log-only and pass nothing on to any listener.
            override fun onRequestPayloadCreated(payload: ByteArray?) {
                XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreated placementId:${inMobiLoadParams.placementId}" }
            }

            override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
                XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreationFailed placementId:${inMobiLoadParams.placementId}" }
            }
        }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.inMobi) { "onShowed" }
        // When the ad is not ready, nothing is shown and a generic show failure is reported.
        if (inMobiInterstitial?.isReady() == true) {
            inMobiInterstitial?.show()
        } else {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }
    }
}
