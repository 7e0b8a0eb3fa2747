/*
 * Requests an APS bid tagged for LevelPlay and hands any winning response by reflection to a
 * LevelPlay-side class instead of returning it. getBids suspends until the callback resumes it,
 * and every outcome ends as a Skipped error. On success the response is forwarded first and the
 * caller is resumed after. On failure nothing is forwarded. Errors raised while forwarding are
 * only logged, so the coroutine is still resumed.
 */
package com.drabenex.xmediator.mediation.aps.metamediation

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
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps
import com.drabenex.xmediator.mediation.aps.utils.setConsentConfiguration
import org.json.JSONObject
import kotlin.coroutines.coroutineContext

internal class ApsLevelPlayClientBidderAdapter(
    private val adType: AdType,
    private val bid: BidSlot,
    private val adSize: DTBAdSize,
    private val consent: ConsentConfiguration,
) : BidderAdapter {

    /**
     * The returned value is whatever the callback passes to resume.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback(coroutineContext) { safeContinuation ->
        val request =
            DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.UNITY_LEVELPLAY))
        // Consent is applied to adSize before the size is attached to the request.
        adSize.setConsentConfiguration(consent)
        request.setSizes(adSize)
        // A slot without a bid type is treated as VAST.
        request.loadAd(createCallback(safeContinuation, bid.bidType ?: BidType.VAST))
    }

    private fun createCallback(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
        bidType: BidType,
    ) = object : DTBAdCallback {
        override fun onSuccess(response: DTBAdResponse) {
            XMediatorLogger.info(Category.aps) { "${adType.name} LevelPlay Mediation - Loaded slotId ${bid.bidID}" }
            sendResponseToLevelPlayMediation(adType, adSize, bid.bidID, response)
            // A successful bid is reported to the caller as Skipped, because the bid now belongs
            // to the LevelPlay side.
            continuation.resume(
                AdapterLoadError.Skipped("LevelPlay Mediation will handle APS response")
                    .error()
            )
        }

        override fun onFailure(adError: AdError) {
            XMediatorLogger.info(Category.aps) { "${adType.name} LevelPlay Mediation - Failed to load slotId ${bid.bidID}. Error: [code=${adError.code}, message=${adError.message}]" }
            // Unlike the Max adapter, the APS error is not forwarded anywhere. It is only logged
            // and reported as Skipped.
            continuation.resume(AdapterLoadError.Skipped("APS returned error").error())
        }
    }

    private fun sendResponseToLevelPlayMediation(
        adType: AdType,
        adSize: DTBAdSize,
        slotId: String,
        dtbAdResponse: DTBAdResponse
    ) {
        // Any Throwable, including a missing class or method, is caught so the success callback
        // still reaches its resume call.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse))
            jsonObject.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse))
            jsonObject.put("uuid", slotId)

            // Only banners add width and height to the payload. Any ad type other than the three
            // listed returns without notifying anyone.
            val methodName = when (adType) {
                AdType.BANNER -> {
                    jsonObject.put("width", adSize.width)
                    jsonObject.put("height", adSize.height)
                    "setBannerResponse"
                }

                AdType.INTERSTITIAL -> "setInterstitialResponse"
                AdType.REWARDED -> "setRewardedResponse"
                else -> return
            }

            // The call uses a null receiver, so the target must be a static method taking (String,
            // JSONObject). If that class is not on the classpath at runtime, the exception is
            // caught below.
            Class.forName("com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS")
                .getMethod(methodName, String::class.java, JSONObject::class.java)
                .invoke(null, slotId, jsonObject)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.aps) { "LevelPlay Mediation - Could not notify to APS in MAX adapter. Error: ${e.message}" }
        }
    }
}
