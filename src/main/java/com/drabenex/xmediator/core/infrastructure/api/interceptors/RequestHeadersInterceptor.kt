/*
 * Stamps each request with the app key given at construction and the provider's user id, then
 * passes it on down the chain.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.domain.tracking.UserIdProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesRepository
import okhttp3.Interceptor
import okhttp3.Response

/** Identifies the app and the user on every request. */
class RequestHeadersInterceptor(
    private val appKey: String,
    private val userIdProvider: UserIdProvider,
    private val userProperties: UserPropertiesRepository
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("X-App-Key", appKey)
            .header("X-User-Id", userIdProvider.getUserId())
        // The custom id is read from the user properties on every request, so a later change
        // applies at once. A null or blank value leaves X-Custom-User-Id off rather than sending
        // it empty.
        userProperties.current.userId?.takeIf { it.isNotBlank() }?.let { builder.header("X-Custom-User-Id", it) }
        return chain.proceed(builder.build())
    }
}
