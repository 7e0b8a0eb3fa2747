/*
 * Forwards Google ad SDK events to the mediation listeners held by an adapter and builds log text
 * for loads and errors. Each notify method calls the matching listener method through a safe call.
 * When the listener is absent, the elvis branch passes a callback name to logMissingListener,
 * which logs missingListenerMessage at debug level. Impressions are split by hasAdValueSdk:
 * notifyImpression forwards only when it is false and notifyPaidEvent only when it is true, so
 * only one of the two paths reports for a given flag. The describe methods and formatResponseInfo
 * only build strings.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

internal object AdEventLogger {
fun notifyShowed(adapter: Showable, logger: AdLogger) {
    adapter.showListener?.onShowed() ?: logMissingListener(logger, "onShowed")
}

fun notifyClicked(adapter: Showable, logger: AdLogger) {
    adapter.showListener?.onClicked() ?: logMissingListener(logger, "onClicked")
}

fun notifyDismissed(adapter: Showable, logger: AdLogger) {
    adapter.showListener?.onDismissed() ?: logMissingListener(logger, "onDismissed")
}

fun notifyShowFailed(adapter: Showable, showError: AdapterShowError, logger: AdLogger) {
    adapter.showListener?.onFailedToShow(showError) ?: logMissingListener(logger, "onFailedToShow")
}

fun notifyImpression(
    adapter: Showable,
    logger: AdLogger,
    hasAdValueSdk: Boolean,
) {
    // When paid events are available, notifyPaidEvent reports the impression with a value, so this
    // path returns early and no second report is made.
    if (hasAdValueSdk) return

    adapter.showListener?.onNetworkImpression() ?: logMissingListener(logger, "onNetworkImpression")
}

fun notifyPaidEvent(
    adapter: Showable,
    logger: AdLogger,
    hasAdValueSdk: Boolean,
    adValue: AdValue,
) {
    if (!hasAdValueSdk) return

    // The value passed is valueMicros divided by 1000, so 2,500,000 micros become 2500.0; the
    // extras map is always empty.
    adapter.showListener?.onNetworkImpression(
        AdapterImpressionInfo(
            adValue.valueMicros.toFloat() / 1000f,
            emptyMap(),
        )
    ) ?: logMissingListener(logger, "onPaidEvent")
}

fun notifyLoaded(
    adapter: Loadable,
    responseInfo: ResponseInfo?,
    logger: AdLogger,
    reportedEcpm: Float?,
) {
    // A null responseInfo gives a null id and source name; a null reportedEcpm gives an empty
    // extras map, while 1.5 gives the single entry reported_ecpm to 1.5.
    adapter.loadListener?.onLoaded(
        AdapterLoadInfo(
            responseInfo?.responseId,
            responseInfo?.resolveAdSourceName(),
            reportedEcpm?.let { mapOf("reported_ecpm" to it) }
                ?: emptyMap(),
        )
    ) ?: logMissingListener(logger, "onLoaded")
}

fun notifyExpired(adapter: Expirable, listener: ExpirationHolder, expirationInfo: AdapterExpirationInfo) {
    listener.onExpired(expirationInfo)
}

fun notifyLoadFailed(adapter: Loadable, adapterLoadError: AdapterLoadError, logger: AdLogger) {
    adapter.loadListener?.onFailedToLoad(adapterLoadError) ?: logMissingListener(logger, "onFailedToLoad")
}

fun describeResponseInfo(responseInfo: ResponseInfo?): String {
    return "onAdLoaded: responseInfo ${responseInfo?.formatResponseInfo()}"
}

fun describeAdError(adError: AdError): String {
    return "onAdFailedToShowFullScreenContent: ${adError.code} ${adError.message} - cause ${adError.cause?.message} - domain ${adError.domain}"
}

fun describeLoadError(adError: LoadAdError, googleLoadParams: AdLoadParams): String = buildString {
    append("onAdFailedToLoad: ")
    append(adError.code)
    append(" ")
    append(adError.message)
    append(" - cause ")
    // A null cause appends the text null rather than skipping the segment.
    append(adError.cause?.message)
    append(" - domain ")
    append(adError.domain)
    append(" - responseInfo ")
    append(adError.responseInfo?.formatResponseInfo())
    // The targeting segment is added only when adInfo is non-null.
    googleLoadParams.adInfo?.let {
        append(" - targeting $it")
    }
}

fun missingListenerMessage(callback: String) = buildString {
    append("Could not notify ")
    append(callback)
    append(". Listener not present.")
}

fun logMissingListener(logger: AdLogger, callback: String) {
    logger.debug { missingListenerMessage(callback) }
}

// Collapses the multi-line ResponseInfo description into a single line.
fun ResponseInfo.formatResponseInfo(): String {
    // Each line loses its indentation through trimIndent, and the lines are joined with no
    // separator, so the words on either side of a break run together.
    return toString()
        .splitToSequence('\n')
        .map { it.trimIndent() }
        .joinToString("")
}
}
