/*
 * Retrofit builds the implementation, and Response<Unit> exposes the status without parsing a
 * body.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Retrofit endpoint of error reports; only the HTTP code of the response is read. */
internal interface ErrorReportsApi {

    @POST("xmediator/errors")
    suspend fun sendError(@Body payload: ErrorTrackingPayload): Response<Unit>
}
