/*
 * Declares a GET whose whole URL is passed per call through @Url, so no base URL applies. Only the
 * status matters, because the body is typed as Unit.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

/** Checks that a host answers; the header keeps the host switch from redirecting the ping. */
interface PingApi {

    @GET
    @Headers("${HostSwitchInterceptor.SKIP_HEADER}: true")
    suspend fun ping(@Url url: String): Response<Unit>
}
