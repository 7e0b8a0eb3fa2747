/*
 * Obtains a header bid from the ad SDK for one bid slot and turns the SDK response into a
 * BidderAdapterResponse for the mediation layer. getBids first rejects child-directed consent. It
 * then returns a cached response for the slot id if a cache was supplied, and otherwise sends a
 * custom-mediation ad request and suspends until the SDK callback resumes it with success or
 * failure. Fresh successful responses are cached before they are converted. Subclasses derive the
 * keywords and custom targeting from the response, and this class merges them with the slot id,
 * the raw response and an optional hashed price point.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.DTBAdResponseCache
import com.drabenex.xmediator.mediation.aps.utils.aps
import com.drabenex.xmediator.mediation.aps.utils.setConsentConfiguration
import com.drabenex.xmediator.mediation.aps.utils.toAdm
import com.drabenex.xmediator.mediation.aps.utils.toExtras
import com.drabenex.xmediator.mediation.aps.utils.toLogTag
import kotlin.coroutines.coroutineContext

/**
 * The same adSize instance has consent written into it on every network request.
 */
abstract class ApsBidderAdapter(
    protected val bid: BidSlot,
    private val consent: ConsentConfiguration,
    private val adSize: DTBAdSize,
    private val dTBAdResponseCache: DTBAdResponseCache? = null
) : BidderAdapter {

    abstract fun getKeywords(dtbAdResponse: DTBAdResponse): String
    abstract fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String>

    private fun bidderAdapterResponse(
        dtbAdResponse: DTBAdResponse,
        type: BidType
    ): BidderAdapterResponse {
        // Captured once because the logTag getter recomputes its value on every access.
        val logTag = logTag
        XMediatorLogger.debug(Category.aps) {
            "ApsBidderAdapter -> $logTag  onSuccess ${dtbAdResponse.toExtras(bid.bidID, type)} " +
                    "renderingBundle:${dtbAdResponse.renderingBundle}"
        }
        // When the SDK gives no price point, only a warning is logged and the response carries an
        // empty parameters map with no hashed_ecpm.
        var pricePoint: String? = null
        SDKUtilities.getPricePoint(dtbAdResponse)?.let {
            pricePoint = it
        } ?: run {
            XMediatorLogger.warning(Category.aps) { "Hashcode was null for BidId: ${dtbAdResponse.bidId}" }
        }
        val keywords = getKeywords(dtbAdResponse)
        val customTargeting = customTargeting(dtbAdResponse)

        // price is always null here, so the only price information passed on is hashed_ecpm; in
        // custom_targeting, keys produced by toAdm replace any equal keys from the subclass map,
        // because Map plus keeps the right-hand value.
        return BidderAdapterResponse(
            price = null,
            params =
            mapOf(
                "keywords" to keywords,
                "dtb_ad_response" to dtbAdResponse,
                "custom_targeting" to customTargeting + customTargeting.toAdm(),
                "key_slot_id" to bid.bidID
            ),
            parameters = pricePoint?.let { mapOf("hashed_ecpm" to it) } ?: mapOf(),
            bidType = type
        )
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        val logTag = logTag
        XMediatorLogger.debug(Category.aps) {
            "ApsBidderAdapter:getBids $logTag slotId:${bid.bidID}"
        }

        // Comparing with true means a null flag counts as not child directed; a true flag fails
        // with code 100200 before any cache lookup or network call.
        if (consent.isChildDirected == true) {
            return error(
                AdapterLoadError.RequestFailed(
                    adapterCode = 100200,
                    errorName = "coppa_not_supported",
                    errorDescription = "Is child directed set to true but not supported by the network"
                )
            )
        }

        // A cache hit returns without a request; a slot with no bid type is labelled MRAID here,
        // whereas a fresh request falls back to VAST.
        dTBAdResponseCache?.get(bid.bidID)?.let { adResponse ->
            XMediatorLogger.debug(Category.aps) { "ApsBidderAdapter cached bidId:${bid.bidID}" }
            return success(bidderAdapterResponse(adResponse, bid.bidType ?: BidType.MRAID))
        }

        // The request is built and sent inside wrapCallback, and getBids returns whatever the
        // callback passes to continuation.resume.
        return wrapCallback(coroutineContext) { continuation ->
            val adRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION))
            // Consent is written into the size before the size is attached to the request.
            adSize.setConsentConfiguration(consent)
            adRequest.setSizes(adSize)
            adRequest.loadAd(dTBAdCallback(continuation, bid.bidType ?: BidType.VAST))
        }
    }

    private fun dTBAdCallback(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
        type: BidType
    ): DTBAdCallback =
        object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                // adapterCode is the ordinal of the error-code enum, so it depends on declaration
                // order; the first constant maps to 0.
                XMediatorLogger.warning(Category.aps) { "$logTag SlotId ${bid.bidID} with Bidding: error " + adError.message + " code " + adError.code + " ordinal "+ adError.code.ordinal }
                continuation.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            adapterCode = adError.code.ordinal,
                            errorDescription = adError.message
                        )
                    )
                )
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // Only fresh successes are cached, keyed by slot id; failures are not cached, so
                // the next getBids call sends a new request.
                dTBAdResponseCache?.put(bid.bidID, dtbAdResponse)
                continuation.resume(success(bidderAdapterResponse(dtbAdResponse, type)))
            }
        }

    /**
     * Recomputed on each access; a slot with no adType logs as "unknown-ad-type".
     */
    private val logTag: String
        get() {
            return bid.adType?.toLogTag() ?: "unknown-ad-type"
        }
}
