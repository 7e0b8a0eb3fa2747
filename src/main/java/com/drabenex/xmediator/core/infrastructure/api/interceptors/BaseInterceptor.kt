/*
 * OkHttp interceptor that sets the Accept header on each request.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/** First in the chain: every SDK request asks for JSON. */
object BaseInterceptor : Interceptor {
    /**
     * header() replaces any Accept header already on the request instead of adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
