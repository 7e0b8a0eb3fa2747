/*
 * Runs a bid for one interstitial slot. It returns the cached response for the slot if one exists;
 * otherwise it loads an ad, estimates its eCPM off the main thread and turns it into a bid
 * response. The response params carry this object under "google-ad", so the winner is later shown
 * through show(). loadedAd is the shared state: set only after a load that could be priced, read
 * by isReady and show, and cleared by destroy.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

/** Interstitial bidder: loads one ad per bid, prices it with the eCPM estimate and keeps it to show (see GoogleRewardedBidder). */
internal class GoogleInterstitialAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    val logger: AdLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val dispatcher: MainCoroutineDispatcher,
    private val bidResponseCache: BidResponseCache?,
) : BidderAdapter, Showable {

    override var showListener: AdapterShowListener? = null

    private var loadedAd: InterstitialAd? = null

    /**
     * A cached response for the bid id skips the load, so no new ad is requested and this call
     * does not set loadedAd.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        bidResponseCache?.getCachedResponse(bidSlot.bidID)?.let { success(it) } ?: loadBid()

    private suspend fun loadBid(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Bridges the request builder and the Google load callbacks into one suspension on the
        // given dispatcher. The bid id serves as the ad unit id. Each path resumes with either an
        // ad or an error, never both, and a failure to build the request is passed through
        // unchanged.
        val (ad, failure) = wrapCallback<Pair<InterstitialAd?, AdapterLoadError?>>(dispatcher) { continuation ->
            adRequestResolver.buildAdRequest { either ->
                when (either) {
                    is Either.Success -> InterstitialAd.load(context, bidSlot.bidID, either.value, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            logger.info { "#onAdLoaded ${AdEventLogger.describeResponseInfo(interstitialAd.responseInfo)}" }
                            continuation.resume(interstitialAd to null)
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            logger.info { "#onAdFailedToLoad. Error: ${error.message}" }
                            continuation.resume(null to AdapterLoadError.RequestFailed(error.code, null, error.message))
                        }
                    })
                    is Either.Error -> continuation.resume(null to either.error)
                }
            }
        }
        // Every failing path above records an error; Unexpected is only a fallback.
        if (ad == null) return error(failure ?: AdapterLoadError.Unexpected)
        // Estimation runs on Dispatchers.Default instead of the main dispatcher used for loading;
        // a null estimate drops the loaded ad and fails the bid.
        val ecpm = withContext(Dispatchers.Default) { InterstitialEcpmEstimator(ecpmCalculator, ad).estimate() }
            ?: return error(AdapterLoadError.RequestFailed(100002, null, "Could not estimate ecpm for ad."))
        // Stored only after pricing succeeds, so isReady stays false for an ad that could not be
        // priced.
        loadedAd = ad
        // Putting this object in the params lets the winning side reach the same instance that
        // holds the loaded ad.
        val params = mutableMapOf<String, Any>("google-placement-id" to bidSlot.bidID, "google-ad" to this)
        // sub-network-name is added only when the response names an ad source.
        ad.responseInfo.resolveAdSourceName()?.let { params["sub-network-name"] = it }
        val response = BidderAdapterResponse(ecpm.ecpm, params, bidType = bidSlot.bidType)
        // Cached under the bid id, so the next getBids for this slot returns the same response
        // without loading again.
        bidResponseCache?.responses?.storeResult(response, bidSlot.bidID)
        return success(response)
    }

    override fun isReady(): Boolean = loadedAd != null

    override fun show(activity: Activity) {
        // The callback is attached just before showing, so full-screen events go through a
        // BiddableAdCallback bound to this instance; with no loaded ad both lines do nothing.
        loadedAd?.fullScreenContentCallback = BiddableAdCallback(this)
        loadedAd?.show(activity)
    }

    /**
     * Detaches the callback and drops the ad, so isReady becomes false, though a cached response
     * can still hold this object in its params.
     */
    fun destroy() {
        loadedAd?.fullScreenContentCallback = null
        loadedAd = null
    }
}
