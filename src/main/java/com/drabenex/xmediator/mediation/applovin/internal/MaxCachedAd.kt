/*
 * One base class hides three MAX load APIs behind a pair of callbacks, and each subclass adapts
 * its banner, interstitial or rewarded listener. loadForBid turns the outcome into an Either of
 * BidInfo and remembers a success in loadResult. BidSlotBidderAdapter suspends on that load,
 * prices the bid from the result, and puts the MaxCachedAd itself in the response params so the
 * already-loaded ad can be handed on.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.Dispatchers

/** A MAX ad loaded while bidding and kept, with its bid info, until the adapter of the winning instance takes it ("cached_ad"). */
internal abstract class MaxCachedAd {
    /**
     * Null until a load succeeds. A failure leaves any earlier value untouched, and only this
     * class can set it.
     */
    var loadResult: BidInfo? = null
        private set

    protected abstract fun startLoad(onLoaded: (MaxAd) -> Unit, onFailed: (AdapterLoadError) -> Unit)

    /**
     * The caller receives toBidInfo's result unchanged. On success, the stored copy takes its
     * adSpace from the ad's placement.
     */
    fun loadForBid(callback: (Either<AdapterLoadError, BidInfo>) -> Unit) = startLoad(
        onLoaded = { ad -> callback(ad.toBidInfo().onSuccess { loadResult = it.copy(adSpace = ad.placement) }) },
        onFailed = { callback(error(it)) },
    )
}

internal class AdWrapper(val banner: MaxBannerAd) : MaxCachedAd() {
    override fun startLoad(onLoaded: (MaxAd) -> Unit, onFailed: (AdapterLoadError) -> Unit) =
        banner.bindListenerAndLoad(object : MaxBannerAd.LoadCallback {
            override fun onLoaded(ad: MaxAd) = onLoaded(ad)
            override fun onLoadFailed(error: AdapterLoadError.RequestFailed) = onFailed(error)
        })
}

internal class MaxCachedInterstitial(val handler: MaxInterstitialHandler) : MaxCachedAd() {
    override fun startLoad(onLoaded: (MaxAd) -> Unit, onFailed: (AdapterLoadError) -> Unit) =
        handler.start(object : MaxInterstitialHandler.LoadCallback {
            override fun onAdLoaded(ad: MaxAd) = onLoaded(ad)
            override fun onAdLoadFailed(error: AdapterLoadError.RequestFailed) = onFailed(error)
        })
}

internal class MaxCachedRewarded(val ad: ApplovinRewardedAd) : MaxCachedAd() {
    override fun startLoad(onLoaded: (MaxAd) -> Unit, onFailed: (AdapterLoadError) -> Unit) =
        ad.loadWithListener(object : ApplovinRewardedAd.LoadListener {
            override fun onAdLoaded(ad: MaxAd) = onLoaded(ad)
            override fun onAdLoadFailed(error: AdapterLoadError.RequestFailed) = onFailed(error)
        })
}

internal data class BannerParams(val adWrapper: AdWrapper)

internal data class MaxInterstitialAd2(val holder: MaxCachedInterstitial)

/** Client bidder of one MAX bid slot: loads the ad, bids its price and passes the loaded ad on in the params. */
internal class BidSlotBidderAdapter(private val ad: MaxCachedAd, private val bidSlot: BidSlot) : BidderAdapter {
    /**
     * Bridges the callback load into suspension by starting it on the main dispatcher and resuming
     * with whatever Either the callback gives. Only a success is converted: its cpm becomes the
     * bid price, bidType comes from the slot, and a load error passes through.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback<Either<AdapterLoadError, BidInfo>>(Dispatchers.Main) { continuation ->
            ad.loadForBid { continuation.resume(it) }
        }.map { BidderAdapterResponse(it.cpm, mapOf("cached_ad" to ad), bidType = bidSlot.bidType) }
}
