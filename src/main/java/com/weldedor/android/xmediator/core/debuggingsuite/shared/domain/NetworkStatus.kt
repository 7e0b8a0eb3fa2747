/*
 * Models one partner network's integration result: either successful with versions, or missing its
 * adapter with an optional message. Also declares the mapper that turns partner configs into these
 * results.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig

/** Integration state of one partner network in the app. */
sealed class NetworkStatus(val partnerId: String, val adapterName: String) {
    class Successful(
        partnerId: String,
        adapterName: String,
        val partnerVersion: String,
        val adapterVersion: String,
    ) : NetworkStatus(partnerId, adapterName)

    /**
     * error stays null unless the caller supplies a reason.
     */
    class MissingAdapter(
        partnerId: String,
        adapterName: String,
        val error: String? = null,
    ) : NetworkStatus(partnerId, adapterName)
}

interface NetworkStatusMapperService {
    suspend fun toNetworksStatus(partners: List<AdapterConfig>): List<NetworkStatus>
}
