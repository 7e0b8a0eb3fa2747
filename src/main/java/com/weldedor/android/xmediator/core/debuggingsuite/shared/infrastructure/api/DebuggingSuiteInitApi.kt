/*
 * Retrofit endpoint that POSTs the initialization request as the body to
 * general-config/debugging-suite/init with API version 3, suspending until the response DTO is
 * returned.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDto
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface DebuggingSuiteInitApi {

    @POST("general-config/debugging-suite/init")
    @Headers("X-Api-Version: 3")
    suspend fun find(@Body initializationRequestDTO: InitializationRequestDto): DebuggingSuiteInitResponseDTO
}
