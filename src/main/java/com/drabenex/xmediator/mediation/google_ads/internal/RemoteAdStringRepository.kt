/*
 * Downloads an ad string from an absolute URL through Retrofit and hands either the body text or
 * an HttpError to a callback.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import java.net.SocketTimeoutException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/** Fetches the ad string behind an absolute URL given in the ad load params. */
internal interface AdStringService2 {
    @GET
    fun getAdString(@Url url: String): Call<ResponseBody>
}

/** Ad string URLs are absolute, so the base URL is never used. */
internal object RetrofitProvider {
    /**
     * Built once, on first access, and shared by every caller.
     */
    val retrofit: Retrofit by lazy { Retrofit.Builder().baseUrl("http://localhost/").build() }
}

/**
 * Turns the Retrofit call into a plain callback carrying Either, so callers see neither Retrofit
 * nor OkHttp types.
 */
internal class RemoteAdStringRepository(private val service: AdStringService2) {
    fun getAdString(url: String, callback: (Either<HttpError, String>) -> Unit) {
        // enqueue runs the call asynchronously, so the callback fires later, not inside this
        // method.
        service.getAdString(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The body is read whole into a String. A non-2xx response or a missing body
                // becomes Unexpected carrying the status, e.g. "HTTP 404".
                val body = response.body()?.string()
                callback(
                    if (response.isSuccessful && body != null) success(body)
                    else error(HttpError.Unexpected("HTTP ${response.code()}"))
                )
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Timeouts map to SocketTimeout; any other failure keeps the exception message, or
                // the class name when there is no message.
                callback(error(if (t is SocketTimeoutException) HttpError.SocketTimeout else HttpError.Unexpected(t.message ?: t.javaClass.name)))
            }
        })
    }
}
