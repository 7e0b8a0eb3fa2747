/*
 * Retrofit service for sending event batches; Response<Unit> carries the status code without a
 * parsed body.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.BatchRequestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Retrofit endpoint of tracking batches; only the HTTP code of the response is read. */
internal interface BatchEventsApi {

    /**
     * Declared suspend, so Retrofit runs the call without blocking the caller's thread.
     */
    @POST("xmediator/events")
    suspend fun sendBatch(@Body batchRequest: BatchRequestDto): Response<Unit>
}
