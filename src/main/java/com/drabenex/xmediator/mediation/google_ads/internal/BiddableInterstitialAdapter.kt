/*
 * Presents an already fetched GoogleInterstitialAd as an InterstitialAdapter without issuing any
 * request of its own. onLoad checks the bid cache and the ad's readiness, reports the outcome to
 * loadListener, and then removes the placement's cached response, so a second load on a cache
 * falls into the failure branch. Showing, destroying, readiness and showListener are all delegated
 * to biddableAd.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class BiddableInterstitialAdapter(
    private val placementId: String,
    private val biddableAd: GoogleInterstitialAd,
    private val bidId: String?,
    private val bidCache: BidResponseCache?
) : InterstitialAdapter() {

    companion object {
        private const val notReadyMessage = "Interstitial biddable ad view is not ready."
    }

    override fun onLoad() {
        // A cache without a response for this placement means the bid was already consumed
        if (bidCache != null && bidCache.getCachedResponse(placementId) == null) {
            // Reported with an error name only and no code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_USED"))
        } else {
            // A bid whose ad is not ready is logged under the googleAds category and reported as
            // Unexpected.
            if (!biddableAd.isReady()) {
                XMediatorLogger.error(Category.googleAds) { notReadyMessage }
                loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
            } else {
                // bidId is passed through so the load info refers to this bid; it may be null.
                loadListener?.onLoaded(AdapterLoadInfo(bidId = bidId))
            }
            // Removal happens whether or not the ad was ready, so a failed attempt still consumes
            // the cached response; without a cache every load just rechecks readiness.
            if (bidCache != null) {
                bidCache.responses.removeResult(placementId)
            }
        }
    }

    override fun onDestroy() {
        biddableAd.destroy()
    }

    override fun onShowed(activity: Activity) {
        biddableAd.show(activity)
    }

    /**
     * The listener is stored on the ad itself, so setting it here and on biddableAd has the same
     * effect.
     */
    override var showListener: AdapterShowListener?
        get() = biddableAd.showListener
        set(value) {
            biddableAd.showListener = value
        }

    override fun isReady(): Boolean = biddableAd.isReady()
}
