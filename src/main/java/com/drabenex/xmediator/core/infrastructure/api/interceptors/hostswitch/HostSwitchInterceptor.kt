/*
 * Reads the current host for every request, so a switch made after one failed call moves all later
 * calls too. When no other host answers, the first IOException is rethrown, and a failure on the
 * new host also propagates.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** Sends requests to the selected host; on a network error it switches to a reachable one and retries once. */
class HostSwitchInterceptor(private val hostSwitcher: HostSwitcher) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(SKIP_HEADER) != null) {
            // The marker is removed before sending so the server never sees it, and the URL stays
            // as built.
            return chain.proceed(request.newBuilder().removeHeader(SKIP_HEADER).build())
        }
        val host = hostSwitcher.currentHost()
        return try {
            chain.proceed(request.withHost(host))
        } catch (exception: IOException) {
            val newHost = hostSwitcher.switchHost(host) ?: throw exception
            chain.proceed(request.withHost(newHost))
        }
    }

    private fun Request.withHost(host: String): Request {
        val target = host.toHttpUrl()
        // Only the scheme, host and port are replaced, so the path and query carry over to any
        // host. toHttpUrl throws IllegalArgumentException when the host string is not a full URL.
        return newBuilder().url(url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()).build()
    }

    companion object {
        const val SKIP_HEADER = "X-Skip-Host-Switch"
    }
}
