package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Generic cache for ad results indexed by placement.
 *
 * Thread-safe in-memory storage using [ConcurrentHashMap] for ad result caching.
 *
 * @param T The type of ad result to cache
 */
internal class AdResultCache<T> {

    /**
     * Internal concurrent map storing ad results indexed by placement.
     * Thread-safe for concurrent reads/writes.
     */
    private val results = ConcurrentHashMap<String, T>()

    /**
     * Retrieves a cached ad result for the specified placement.
     *
     * @param placement The placement identifier to look up
     * @return The cached ad result, or null if not found
     */
    fun getResult(placement: String): T? {
        // Reading does not remove the entry, so the same result can be returned again until
        // removeResult is called.
        val result = results[placement]
        // Only hits are logged; a miss returns null quietly.
        if (result != null) {
            XMediatorLogger.info(
                GoogleAdsCategories.defaultCategory,
            ) { "Returning cached ad result for $placement" }
        }
        return result
    }

    /**
     * Stores an ad result for the specified placement.
     * Overwrites any existing result for the same placement.
     *
     * @param result The ad result to cache
     * @param placement The placement identifier where the ad should be stored
     */
    fun storeResult(result: T, placement: String) {
        // Logged before the write; with concurrent stores for one placement, whichever write
        // happens last wins.
        XMediatorLogger.info(
            GoogleAdsCategories.defaultCategory,
        ) { "Storing ad result for $placement" }
        results[placement] = result
    }

    /**
     * Removes a cached ad result for the specified placement.
     *
     * @param placement The placement identifier to remove from cache
     * @return true if a result was removed and false if no result was found
     */
    fun removeResult(placement: String): Boolean {
        XMediatorLogger.info(
            GoogleAdsCategories.defaultCategory,
        ) { "Removing ad result for $placement" }
        // Removing an absent placement is harmless and just returns false.
        return results.remove(placement) != null
    }
}
