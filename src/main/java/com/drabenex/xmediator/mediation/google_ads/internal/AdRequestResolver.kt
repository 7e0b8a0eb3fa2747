/*
 * Builds a Google `AdRequest` from `AdLoadParams` and hands it to a callback, never returning it
 * directly. `buildAdRequest` sets the request agent, attaches consent and the optional placement
 * request id as `AdMobAdapter` network extras, and adds custom targeting. It then either finishes
 * at once or, when an ad string payload is present, waits for `AdStringService` and finishes from
 * `resolveAdString`. Both methods use the one builder field, so the asynchronous path completes
 * the same request the first method started.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import java.lang.ref.WeakReference

internal class AdRequestResolver(
    private val adStringService: AdStringService,
    private val loadParams: AdLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
) {
    /**
     * Created once per resolver and shared with the `fetchAdString` callback in `resolveAdString`.
     */
    private val adRequestBuilder: AdRequest.Builder = AdRequest.Builder()

    fun buildAdRequest(onResult: (Either<AdapterLoadError, AdRequest>) -> Unit) {
        adRequestBuilder.setRequestAgent(loadParams.requestAgent)
        val extrasBundle = Bundle()
        ConsentBundleBuilder.putConsent(extrasBundle, loadParams.consent, activityWeakReference)
        loadParams.placementRequestId?.let { extrasBundle.putString("placement_req_id", it) }
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extrasBundle)
        // Sets keep only their `String` elements and are skipped when none remain: `setOf("a", 1)`
        // adds `["a"]`, `setOf(1, 2)` adds nothing. Other non-string values are added via
        // `toString` only when `allowNonStringTargeting` is set, so `5` becomes `"5"`; otherwise
        // they are dropped.
        loadParams.customTargeting?.forEach { entry ->
            val key = entry.key
            when (val value = entry.value) {
                is Set<*> -> value.filterIsInstance<String>().takeIf { it.isNotEmpty() }
                    ?.let { adRequestBuilder.addCustomTargeting(key, it) }

                is String -> adRequestBuilder.addCustomTargeting(key, value)
                else -> if (loadParams.allowNonStringTargeting) {
                    adRequestBuilder.addCustomTargeting(key, value.toString())
                }
            }
        }
        // A payload takes precedence over a ready ad string, and with neither the request is built
        // plain. Each `let` yields `Unit`, never null, so exactly one branch calls `onResult`.
        loadParams.adStringPayload?.let {
            resolveAdString(it, onResult)
        } ?: loadParams.adString?.let {
            adRequestBuilder.setAdString(it)
            onResult(adRequestBuilder.build().let { request -> success(request) })
        } ?: onResult(adRequestBuilder.build().let { request -> success(request) })
    }

    private fun resolveAdString(
        payload: String,
        onResult: (Either<AdapterLoadError, AdRequest>) -> Unit,
    ) {
        // On success the fetched ad string is set before building. On failure the service error's
        // message is wrapped in `RequestFailed` with code 100101.
        adStringService.fetchAdString(payload) { adStringEither ->
            when (adStringEither) {
                is Either.Success -> {
                    adRequestBuilder.setAdString(adStringEither.value)
                    adRequestBuilder.build().let { request ->
                        onResult(success(request))
                    }
                }

                is Either.Error -> onResult(
                    error(
                        AdapterLoadError.RequestFailed(
                            100101,
                            adStringEither.error.message
                        )
                    )
                )
            }
        }
    }

}
