/*
 * Retrofit endpoint for the initialization settings. It makes a suspending POST to
 * xmediator/settings, sends the request DTO as the body and adds a header that sets the API
 * version to 4.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface SettingsApi {

    @POST("xmediator/settings")
    @Headers("X-Api-Version: 4")
    suspend fun fetchSettings(@Body settingsRequest: InitializationRequestDto): SettingsResponseDto
}
