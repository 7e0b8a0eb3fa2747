/*
 * Adds an X-Settings-Fetched header of "true" or "false" to each request, using the flag fixed
 * when the interceptor is built.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/** Tells the server whether the settings were fetched in this run. */
class FetchedStateInterceptor(private val fetched: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("X-Settings-Fetched", fetched.toString()).build())
}
