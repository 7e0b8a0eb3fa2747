/*
 * Holds fetched ad responses by slot id in a concurrent map, so threads can store one with put,
 * peek at it with get, or take it out with pull.
 */
package com.drabenex.xmediator.mediation.aps.utils

import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Ad Cache for fetched amazon ads.
 * */
class DTBAdResponseCache {

    // Map slotId : Ad fetched
    private val dtbAdResponseMap: ConcurrentMap<String, DTBAdResponse> = ConcurrentHashMap()

    operator fun get(slotId: String): DTBAdResponse? {
        return dtbAdResponseMap[slotId]?.also {
            XMediatorLogger.info(Category.aps) { "AdCache returning cached ad result for $slotId" }
        }
    }

    /**
     * Removes as it returns, so a second pull for the same slot gives null until put stores
     * another response.
     */
    fun pull(slotId: String): DTBAdResponse? {
        XMediatorLogger.info(Category.aps) { "AdCache pulling ad result for $slotId" }
        return dtbAdResponseMap.remove(slotId)
    }

    fun put(slotId: String, ad: DTBAdResponse) {
        XMediatorLogger.info(Category.aps) { "AdCache storing ad result for $slotId" }
        dtbAdResponseMap[slotId] = ad
    }
}
