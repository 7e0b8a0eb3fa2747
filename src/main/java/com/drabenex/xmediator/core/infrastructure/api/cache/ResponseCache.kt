/*
 * Concurrent in-memory store of responses, each with the time it was stored.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Response

/** Waterfall responses by key, each served for ttlMillis after it was stored (0 serves none). */
class ResponseCache(private val ttlMillis: Long) {
    private val entries = ConcurrentHashMap<String, Pair<Long, Response<WaterfallResponse>>>()

    /**
     * Expired entries are ignored but not removed. With a ttl of 60000, an entry stored at time
     * 1000 is served up to time 60999.
     */
    fun get(key: String): Response<WaterfallResponse>? =
        entries[key]?.takeIf { System.currentTimeMillis() - it.first < ttlMillis }?.second

    fun put(key: String, response: Response<WaterfallResponse>) {
        // A second put under the same key replaces the entry and restarts its ttl.
        entries[key] = System.currentTimeMillis() to response
    }

    fun clear() {
        entries.clear()
    }
}
