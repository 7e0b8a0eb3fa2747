/*
 * Holds at most one pending APS outcome per slot id; a later response or error for the same slot
 * replaces the earlier one.
 */
package com.drabenex.xmediator.mediation.applovin.max.aps

import java.util.concurrent.ConcurrentHashMap

/** APS results for MAX, by slot id (set by the APS adapter by reflection): each goes once to the next MAX ad of that slot as a local extra parameter. */
object MaxMediationAPS {
    private val responses = ConcurrentHashMap<String, Pair<String, Any>>()

    @JvmStatic
    fun setAdResponse(slotId: String, response: Any) {
        responses[slotId] = "amazon_ad_response" to response
    }

    @JvmStatic
    fun setAdError(slotId: String, error: Any) {
        responses[slotId] = "amazon_ad_error" to error
    }

    /**
     * remove reads and deletes in one atomic step, so only one MAX load can take a given result;
     * null means none is pending.
     */
    internal fun popResponseFor(slotId: String): Pair<String, Any>? = responses.remove(slotId)
}
