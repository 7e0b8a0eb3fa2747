package com.drabenex.xmediator.mediation.applovin.internal

import java.util.LinkedList

/**
 * Registry of preloaded Applovin ads, keyed by zone id.
 */
internal class PreloadedAdStore {
    val preloadedAds = HashMap<String, PreloadedAd>()

    /**
     * Marks the zone as in use; returns false if it already was.
     */
    @Synchronized
    fun acquireZone(zoneId: String): Boolean {
        // A zone seen for the first time gets a fresh, not-in-use entry, so its first acquire
        // succeeds.
        val data = preloadedAds.getOrPut(zoneId) { PreloadedAd(queue = LinkedList()) }
        // Synchronized so two callers cannot both acquire the same zone.
        return if (data.inUse) {
            false
        } else {
            data.inUse = true
            true
        }
    }

    // Frees the zone so another adapter can preload it.
    @Synchronized
    fun removeAdFromZone(zoneId: String) {
        preloadedAds[zoneId]?.inUse = false
    }
}
