/*
 * Retrofit service for SDK initialization; unlike the waterfall service, it returns the parsed
 * body directly.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDto
import retrofit2.http.Body
import retrofit2.http.POST

/** Retrofit endpoint of the initialization request. */
interface InitializationApi {

    /**
     * Without a Response wrapper, Retrofit throws HttpException on a non-2xx code instead of
     * returning it.
     */
    @POST("xmediator/init")
    suspend fun find(@Body initRequestDto: InitRequestDto): InitResponseDto
}
