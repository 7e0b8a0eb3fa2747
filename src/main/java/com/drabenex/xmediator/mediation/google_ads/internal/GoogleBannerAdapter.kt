/*
 * Loads a Google banner as a bid and prices it. getBids first tries to restore a cached banner for
 * the bid slot; otherwise it suspends on the main dispatcher while startLoad builds an AdView and
 * requests an ad, then estimates eCPM from the loaded view and returns it as a bidder response.
 * The adView field is shared with AdViewListener, which reads it when loading finishes and sends
 * display events to showListener. A successful bid is stored in the bid cache together with its
 * view, so a later getBids can reuse it.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.api.Banner
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import kotlinx.coroutines.MainCoroutineDispatcher

internal class GoogleBannerAdapter(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    private val bannerSize: BannerSize,
    val loadParams: AdLoadParams,
    val logger: AdLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: MainCoroutineDispatcher,
    private val bidCache: BidCache?
) : Embeddable, BidderAdapter, Loadable {

    override var view: View? = null

    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    var adView: AdView? = null

    override var networkImpressionAware: Boolean = true

    override fun destroy() {
        view = null
        loadListener = null
        showListener = null
        // The SDK view is destroyed before its reference is cleared, so its resources are released
        // and not just forgotten.
        adView?.destroy()
        adView = null
    }

    // Reuses a banner already cached for this placement before loading a new one.
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        bidCache?.restoreFromCache(bidSlot.bidID)?.let { cached ->
            cached.adView.adListener = AdViewListener(this, null)
            adView = cached.adView
            view = cached.adView
            success(cached.response)
        } ?: loadAdView()

    override fun load() {
        // Does nothing but warn; a banner is loaded only through getBids.
        logger.warn(::loadWarning)
    }

    /**
     * If no eCPM estimate is produced, the bid fails with RequestFailed code 100002. The cache is
     * written only on success and only when adView is set.
     */
    private suspend fun resolveBid(it: AdView): Either<AdapterLoadError, BidderAdapterResponse> =
        BannerEcpmEstimator(ecpmCalculator, it).estimate()?.let { ecpmEstimate ->
            val info = buildResponse(ecpmEstimate)
            adView?.let { adView -> bidCache?.storeInCache(bidSlot.bidID, CachedBannerAd(adView, info)) }
            success(info)
        } ?: error(
            AdapterLoadError.RequestFailed(
                100002,
                errorDescription = "Could not estimate ecpm for ad."
            )
        )

    private suspend fun loadAdView(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback<Pair<AdView?, AdapterLoadError?>>(mainCoroutineDispatcher) { startLoad(this, it) }.let {
            // A null view means the load failed: the paired error is returned, or Unexpected if
            // that is null too. Any other result goes on to pricing.
            when (it.first) {
                null -> it.second?.let(::error) ?: error(AdapterLoadError.Unexpected)
                else -> resolveBid(it.first!!)
            }
        }

    private fun buildResponse(it: EcpmEstimate): BidderAdapterResponse {
        logger.info { responseInfoMessage(this) }
        // The sub-network entry is added only when the response info yields a source name.
        val sdkName = adView?.responseInfo?.resolveAdSourceName()
        val extras = mutableMapOf<String, Any>(
            "google-placement-id" to bidSlot.bidID,
            "google-ad" to this
        )
        sdkName?.let { extras["sub-network-name"] = it }
        return BidderAdapterResponse(it.ecpm, extras, bidType = bidSlot.bidType)
    }

    private companion object {
        fun loadWarning() =
            "Adapter load() called. It should not be called, only load through ${BidderAdapter::getBids.name}()"

        fun responseInfoMessage(adapter: GoogleBannerAdapter) =
            AdEventLogger.describeResponseInfo(adapter.adView?.responseInfo)

        fun bidsCalledMessage() = "Adapter ${BidderAdapter::getBids.name}() called"

        fun startLoad(
            adapter: GoogleBannerAdapter,
            continuation: SafeContinuation<Pair<AdView?, AdapterLoadError?>>
        ) {
            adapter.logger.debug(::bidsCalledMessage)
            // Each call makes a fresh AdView and replaces the field; size, ad unit and focus
            // behaviour are set before the listener and the request.
            adapter.adView = AdView(adapter.context)
            adapter.adView?.setAdSize(adapter.getAdSize())
            adapter.adView?.adUnitId = adapter.bidSlot.bidID
            if (adapter.loadParams.blockDescendantFocus) {
                adapter.adView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
            // The listener is attached before loadAd, so the SDK's load callbacks can resume this
            // continuation.
            adapter.adView?.adListener = AdViewListener(adapter, continuation)
            // If the request cannot be built, the continuation resumes with a null view and the
            // resolver's error and no ad is loaded. On success, view is set as soon as loading
            // starts, before the SDK reports a result.
            adapter.adRequestResolver.buildAdRequest {
                when (it) {
                    is Either.Error -> continuation.resume(null to it.error)
                    is Either.Success -> {
                        adapter.adView?.loadAd(it.value)
                        adapter.view = adapter.adView
                    }
                }
            }
        }
    }

    private fun getAdSize(): AdSize =
        when (bannerSize) {
            Banner.Size.Phone -> AdSize.BANNER
            Banner.Size.Tablet -> AdSize.LEADERBOARD
            Banner.Size.Mrec -> AdSize.MEDIUM_RECTANGLE
        }
}
