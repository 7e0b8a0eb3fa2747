/*
 * Caching decorator over WaterfallApi. requestWaterfall first checks readCache under a key built
 * from the session and placement, calls the wrapped api on a miss, and stores usable responses in
 * writeCache. postWaterfall always goes to the wrapped api.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.AdRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import retrofit2.Response

/** Serves a placement's waterfall from the cache within the same session; successful responses are stored. */
internal class CachedWaterfallApi(
    private val api: WaterfallApi,
    private val readCache: ResponseCache,
    private val writeCache: ResponseCache,
    private val sessionManager: SessionManager
) : WaterfallApi {

    override suspend fun requestWaterfall(
        waterfallRequest: WaterfallRequestDto,
        placementId: String,
        lifecycleId: String
    ): Response<WaterfallResponse> {
        // Keyed by session id, so a new session never matches an older session's entries; "s1:p1"
        // and "s2:p1" are different keys.
        val key = "${sessionManager.session.id}:$placementId"
        // A hit returns without any request. The lifecycleId is not part of the key, so a new
        // lifecycle can receive a stored response.
        readCache.get(key)?.let { return it }
        val response = api.requestWaterfall(waterfallRequest, placementId, lifecycleId)
        // Error responses and responses with an empty body are not stored.
        if (response.isSuccessful && response.body() != null) writeCache.put(key, response)
        return response
    }

    override suspend fun postWaterfall(
        waterfallRequest: AdRequestDto,
        sessionId: String,
        placementId: String
    ): Response<WaterfallResponse> = api.postWaterfall(waterfallRequest, sessionId, placementId)
}
