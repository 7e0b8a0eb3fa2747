/*
 * Obtains a Google rewarded ad as a bid. `getBids` returns a cached response when present;
 * otherwise it builds a request through `AdRequestResolver`, calls `RewardedAd.load` and suspends
 * until a callback resumes with an (ad, error) pair. A loaded ad is priced off the main thread,
 * kept in `loadedAd` for `GoogleRewardedAdapter` to show, and returned as a
 * `BidderAdapterResponse` whose params carry this bidder. That response is also stored in the
 * cache.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

internal class GoogleRewardedBidder(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    val logger: AdLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: MainCoroutineDispatcher,
    private val bidCache: BidderResponseRegistry?,
) : BidderAdapter {

    /**
     * Set only once an eCPM was estimated; `GoogleRewardedAdapter.onDestroy` clears it.
     */
    var loadedAd: RewardedAd? = null

    // A response already cached for this placement is returned instead of loading a new ad.
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        return bidCache?.getResponse(bidSlot.bidID)
            ?.let { success(it) }
            ?: loadBid()
    }

    private suspend fun loadBid(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Runs on the main dispatcher. Each path resumes the continuation once: a resolver error
        // gives `(null, error)`, and `RewardedLoadCallback` gives `(ad, null)` or `(null, error)`.
        val (ad, failure) = wrapCallback(mainCoroutineDispatcher) { continuation ->
            adRequestResolver.buildAdRequest { either ->
                when (either) {
                    is Either.Success -> {
                        RewardedAd.load(context, bidSlot.bidID, either.value, RewardedLoadCallback(this@GoogleRewardedBidder, continuation))
                    }
                    is Either.Error -> {
                        logger.error { "Failed to resolve ad request: ${either.error.message}" }
                        continuation.resume(null to either.error)
                    }
                }
            }
        }
        return if (ad != null) {
            buildBidResponse(ad)
        } else {
            // Should both parts of the pair be null, `Unexpected` is returned.
            failure?.let { error(it) }
                ?: error(AdapterLoadError.Unexpected)
        }
    }

    private suspend fun buildBidResponse(ad: RewardedAd): Either<AdapterLoadError, BidderAdapterResponse> {
        // Estimation runs on `Dispatchers.Default`, away from the main dispatcher used for
        // loading.
        val ecpm = withContext(Dispatchers.Default) {
            RewardedEcpmEstimator(ecpmCalculator, ad).estimate()
        }
        // Without an eCPM the ad is not kept in `loadedAd` and a `RequestFailed` with code 100002
        // is returned.
        return if (ecpm == null) {
            error(AdapterLoadError.RequestFailed(100002, null, "Could not estimate ecpm for ad."))
        } else {
            loadedAd = ad
            val responseInfo = ad.responseInfo
            val responseNetworkName = responseInfo.resolveAdSourceName()

            // `"google-ad"` passes this bidder along with the response. `"sub-network-name"` is
            // added only when the response info names an ad source.
            val extra = mutableMapOf<String, Any>(
                "google-placement-id" to bidSlot.bidID,
                "google-ad" to this,
            ).apply {
                if (responseNetworkName != null) {
                    put("sub-network-name", responseNetworkName)
                }
            }

            // Stored under `bidSlot.bidID`, the same key `getBids` reads, so the next `getBids`
            // returns this response without loading again.
            val info = BidderAdapterResponse(
                price = ecpm.ecpm,
                params = extra,
                bidType = bidSlot.bidType,
            ).also { response ->
                bidCache?.response?.storeResult(response, bidSlot.bidID)
            }
            success(info)
        }
    }

    /**
     * Turns the Google load callbacks into the pair `loadBid` waits for.
     */
    class RewardedLoadCallback(
        private val bidder: GoogleRewardedBidder,
        private val continuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>>,
    ) : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            bidder.logger.info { "#onAdFailedToLoad. Error: ${error.message}" }
            // Google's error code and message are carried into `RequestFailed`.
            continuation.resume(null to AdapterLoadError.RequestFailed(error.code, null, error.message))
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            bidder.logger.info { "#onAdLoaded ${AdEventLogger.describeResponseInfo(rewardedAd.responseInfo)}" }
            continuation.resume(rewardedAd to null)
        }
    }
}
