package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/**
 * Revenue is scaled by 1000 to a CPM, e.g. 0.0025 gives 2.5. A zero revenue is replaced with a
 * fixed placeholder only in test mode or when no-eCPM ads are accepted. The test-mode check runs
 * first, so it wins when both apply.
 */
fun MaxAd.getCpm(): Float {
    return if (AppLovinInitializer.currentParams?.isTest == true &&  revenue == 0.0) {
        0.01f
    }else if (XMediatorMaxMediationNetwork.acceptNoEcpmEnabled && revenue == 0.0) {
        0.0139f
    }else{
        revenue.toFloat() * 1000.0f
    }
}

/**
 * A MAX ad's bid: its cpm, the network that filled it, its creative and the ad space (MAX's
 * placement) it was loaded for.
 */
data class BidInfo(val cpm: Float, val networkName: String?, val creativeId: String?, val adSpace: String? = null) {
    /**
     * The bid price, which is the cpm.
     */
    val price: Float get() = cpm

    /**
     * The cpm as the load extras that report it ("reported_ecpm").
     */
    val ecpm: Map<String, Any> get() = mapOf("reported_ecpm" to cpm)
}

fun MaxError.describeError() = "{ code: ${code}, message: ${message}, mediatedNetworkErrorCode: ${mediatedNetworkErrorCode}, mediatedNetworkErrorMessage: ${mediatedNetworkErrorMessage} }"

/**
 * A zero CPM comes only from zero revenue with neither placeholder case active. It becomes a load
 * error instead of a zero-priced bid.
 */
fun MaxAd.toBidInfo(): Either<AdapterLoadError, BidInfo> {
    val cpm = getCpm()
    if (cpm == 0f) return error(AdapterLoadError.RequestFailed(100002, errorDescription = "No price in bid info"))
    val networkName = this.networkName
    val creativeId = this.creativeId
    return success(BidInfo(cpm, networkName, creativeId))
}

fun MaxAd.describeAd() =
    "{ revenue: ${revenue}, " +
        "revenuePrecision: ${revenuePrecision}, " +
        "creativeIdentifier: ${creativeId}, " +
        "format: ${format}, size: ${size}, " +
        "placement: ${placement}, " +
        "networkName: ${networkName}, " +
        "networkPlacement: ${networkPlacement}, " +
        "adReviewCreativeIdentifier: ${adReviewCreativeId}  }"
