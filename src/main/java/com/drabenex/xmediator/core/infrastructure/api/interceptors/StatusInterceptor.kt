/*
 * Passes each request on unchanged and logs the result by its encoded path: statuses in the 2xx
 * range at debug level, and any other status as a warning with its reason message.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.ApiRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response

/** Logs the status of every response; failed statuses are left for the caller to handle. */
class StatusInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // An IOException from proceed is not caught here, so a network failure reaches the caller
        // without a log line.
        val response = chain.proceed(request)
        if (response.isSuccessful) {
            XMediatorLogger.debug(Category.ApiRequest) { "${request.url.encodedPath} -> ${response.code}" }
        } else {
            XMediatorLogger.warning(Category.ApiRequest) { "${request.url.encodedPath} failed: ${response.code} ${response.message}" }
        }
        // The response is handed back unread whatever its status, so the caller still owns its
        // body.
        return response
    }
}
