/*
 * Post-start step of the Mintegral network: it asks the bidder token cache to fetch a token.
 */
package com.drabenex.xmediator.mediation.mintegral

/** After Mintegral starts, the bidder token is fetched once so the first bid request finds it cached. */
internal fun XMediatorMintegralMediationNetwork.initSdkSuccessTasks() {
    bidderTokenProviderCache.fetchBidderToken()
}
