/*
 * Declares the Retrofit endpoint that posts a purchase tracking request and hands back the raw
 * HTTP response.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api

import com.drabenex.xmediator.core.infrastructure.dto.PurchaseResponse
import com.drabenex.xmediator.core.infrastructure.dto.TrackingRequestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface PurchaseNotifierApi {

    /**
     * Returning Response keeps non-2xx codes from throwing, so callers can read the status code.
     */
    @POST("xmediator/purchase")
    suspend fun send(@Body purchaseRequest: TrackingRequestDto): Response<PurchaseResponse>
}
