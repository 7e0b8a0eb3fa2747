/*
 * Immutable entry for one waterfall instance; the nullable fields may be absent.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey

/** One waterfall entry as sent by the backend; classname is the adapter class loaded by reflection. */
internal data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val mediationKey: MediationKey,
    val reportSubNetwork: Boolean,
    val ecpm: Float,
    val priority: Int,
    val mode: AdapterMode?,
    val params: Map<String, Any>,
    val notifyParams: Map<String, Any>?,
    val enableAutoRefresh: Boolean?,
    val viewabilityConfiguration: ViewabilityConfiguration?,
) {
    /**
     * A null mode counts as not server bidding, and so do CLIENT_BIDDING and every other mode.
     */
    val isServerBidding: Boolean get() = mode == AdapterMode.SERVER_BIDDING
}
