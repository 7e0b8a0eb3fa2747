/*
 * Requests an APS bid tagged for MAX, at most once per slot id in the process, checked through
 * ApsMaxUsedSlotIds. Both the success response and the AdError are forwarded by reflection to a
 * MAX-side class, and the caller always gets a Skipped error. The forwarding call finishes before
 * the suspended getBids is resumed.
 */
package com.drabenex.xmediator.mediation.aps.metamediation

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps
import com.drabenex.xmediator.mediation.aps.utils.setConsentConfiguration
import kotlin.coroutines.coroutineContext

internal class ApsMaxClientBidderAdapter(
    private val bid: BidSlot,
    private val adSize: DTBAdSize,
    private val consent: ConsentConfiguration,
) : BidderAdapter {
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.debug(Category.aps) { "Max Mediation - ApsBidderAdapter:getBids slotId:${bid.bidID}" }

        // The check also records the id. A second call for the same slot returns false and is
        // skipped without a network request, and the id stays recorded for the rest of the
        // process.
        return if (!ApsMaxUsedSlotIds.canUseSlotId(bid.bidID)) {
            AdapterLoadError.Skipped("Slot Id ${bid.bidID} was already used").error()
        } else {
            // The callback below resumes the suspension, so no result is available until APS
            // answers.
            wrapCallback(coroutineContext) { safeContinuation ->
                val request = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                adSize.setConsentConfiguration(consent)
                request.setSizes(adSize)
                request.loadAd(createCallback(safeContinuation, bid.bidType ?: BidType.VAST))
            }
        }
    }

    private fun createCallback(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
        bidType: BidType,
    ) = object : DTBAdCallback {
        override fun onSuccess(response: DTBAdResponse) {
            XMediatorLogger.info(Category.aps) { "Max Mediation - Loaded slotId ${bid.bidID}" }
            // The raw DTBAdResponse is passed as is, and the MAX side decides what to do with it.
            sendResponseToMaxMediation("setAdResponse", bid.bidID, response)
            continuation.resume(
                AdapterLoadError.Skipped("Max Mediation will handle APS response")
                    .error()
            )
        }

        override fun onFailure(adError: AdError) {
            XMediatorLogger.info(Category.aps) { "Max Mediation - Failed to load slotId ${bid.bidID}. Error: [code=${adError.code}, message=${adError.message}]" }
            // The failure is forwarded too, so the MAX side also learns when no bid was returned.
            sendResponseToMaxMediation("setAdError", bid.bidID, adError)
            continuation.resume(AdapterLoadError.Skipped("Max Mediation will handle APS error").error())
        }
    }

    /**
     * The lookup requires a static method with the exact parameter types (String, Object). Both
     * DTBAdResponse and AdError are passed through that Object parameter.
     */
    private fun sendResponseToMaxMediation(methodName: String, slotId: String, response: Any) {
        try {
            Class.forName("com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS")
                .getMethod(methodName, String::class.java, Any::class.java)
                .invoke(null, slotId, response)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.aps) { "Max Mediation - Could not notify to APS in MAX adapter. Error: ${e.message}" }
        }
    }
}
