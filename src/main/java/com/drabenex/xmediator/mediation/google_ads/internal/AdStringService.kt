/*
 * Fetches an ad string from a URL and passes the outcome to a caller callback, logging each step
 * under the given tag. fetchAdString logs the request and hands the URL to a repository built over
 * a Retrofit service. The repository's result goes through handleFetchResult, which logs success
 * or failure and passes the value or the HttpError on in a new Either.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdStringService(
    private val logTag: String,
) {
    /**
     * The repository and its Retrofit service are created once for each instance, when the service
     * is constructed.
     */
    private val adStringRepository = RemoteAdStringRepository(
        RetrofitProvider.retrofit.create(AdStringService2::class.java)
    )

    fun fetchAdString(url: String, callback: (Either<HttpError, String>) -> Unit) {
        XMediatorLogger.info(Category.googleAds) { describeFetch(url) }
        adStringRepository.getAdString(url) { result ->
            handleFetchResult(callback, url, result)
        }
    }

    private fun describeFetch(url: String): String {
        return "$logTag get adString with url $url"
    }

    private fun handleFetchResult(
        callback: (Either<HttpError, String>) -> Unit,
        url: String,
        result: Either<HttpError, String>,
    ) {
        when (result) {
            is Either.Success -> {
                XMediatorLogger.debug(Category.googleAds) {
                    describeFetchSuccess(result.value)
                }
                callback(success(result.value))
            }
            is Either.Error -> {
                XMediatorLogger.warning(Category.googleAds) {
                    describeFetchFailure(url, result)
                }
                callback(error(result.error))
            }
        }
    }

    private fun describeFetchFailure(
        url: String,
        result: Either<HttpError, String>,
    ): String {
        // The cast holds because this method is called only from the Error branch.
        return "$logTag get adString with url $url fail with error ${(result as Either.Error).error.message}"
    }

    private fun describeFetchSuccess(value: String): String {
        // Only the first 100 characters are logged, so a 250-character ad string shows just its
        // first 100.
        return "$logTag success retrieving adString ${value.take(100)}"
    }
}
