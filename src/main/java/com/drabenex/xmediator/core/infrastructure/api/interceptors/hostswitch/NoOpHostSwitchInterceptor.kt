/*
 * Forwards each request unchanged, so URLs keep the host they were built with and network errors
 * reach the caller without a switch.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import okhttp3.Interceptor
import okhttp3.Response

/** Used while host switching is toggled off. */
class NoOpHostSwitchInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
