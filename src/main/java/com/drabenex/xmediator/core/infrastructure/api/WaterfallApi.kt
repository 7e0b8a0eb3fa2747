/*
 * Two calls share one endpoint and differ in body type and headers: requestWaterfall sends a
 * lifecycle id, and postWaterfall sends a session id.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.AdRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Retrofit endpoint of the waterfall; the raw Response lets callers check the HTTP code. */
internal interface WaterfallApi {

    /**
     * The placement and lifecycle ids travel as headers, outside the JSON body.
     */
    @POST("xmediator/waterfall")
    suspend fun requestWaterfall(
        @Body waterfallRequest: WaterfallRequestDto,
        @Header("X-Placement-Id") placementId: String,
        @Header("X-Lifecycle-Id") lifecycleId: String
    ): Response<WaterfallResponse>

    /**
     * Same path as requestWaterfall; only the AdRequestDto body and the X-Session-Id header
     * differ.
     */
    @POST("xmediator/waterfall")
    suspend fun postWaterfall(
        @Body waterfallRequest: AdRequestDto,
        @Header("X-Session-Id") sessionId: String,
        @Header("X-Placement-Id") placementId: String
    ): Response<WaterfallResponse>
}
