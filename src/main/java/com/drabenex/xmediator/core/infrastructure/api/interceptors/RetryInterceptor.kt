/*
 * Sends the request again in a loop while proceed throws IOException. Error statuses come back as
 * ordinary responses and are returned without a retry.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Repeats a request that failed with a network error up to maxRetries more times. */
class RetryInterceptor(private val maxRetries: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var retries = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (exception: IOException) {
                // The old count is compared before the increment. With maxRetries 2, the third
                // failure rethrows, so there are at most three calls. A value of 0 or less never
                // retries.
                if (retries++ >= maxRetries) throw exception
            }
        }
    }
}
