package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

/**
 * Each notify* helper forwards to the listener when one is attached and only logs the callback
 * name when it is absent.
 */
internal fun Showable.notifyShown(logger: AdLogger) {
    showListener?.onShowed() ?: logNotification(logger, "onShowed")
}

internal fun Showable.notifyClicked(logger: AdLogger) {
    showListener?.onClicked() ?: logNotification(logger, "onClicked")
}

internal fun Showable.notifyDismissed(logger: AdLogger) {
    showListener?.onDismissed() ?: logNotification(logger, "onDismissed")
}

internal fun Showable.notifyShowFailed(showError: AdapterShowError, logger: AdLogger) {
    showListener?.onFailedToShow(showError) ?: logNotification(logger, "onFailedToShow")
}

internal fun Showable.notifyNetworkImpression(
    logger: AdLogger,
    hasAdValueSdk: Boolean,
) {
    // With the ad-value SDK present, the impression is reported by notifyPaidEvent, so exactly one
    // of the two fires.
    if (hasAdValueSdk) return

    showListener?.onNetworkImpression() ?: logNotification(logger, "onNetworkImpression")
}

internal fun InterstitialAdapter.notifyPaidEvent(
    logger: AdLogger,
    hasAdValueSdk: Boolean,
    adValue: AdValue,
) {
    // Only reports when the paid-event path is active; otherwise notifyNetworkImpression has
    // already reported.
    if (!hasAdValueSdk) return

    // Micros divided by 1000 give the value per thousand impressions, e.g. 2,500 micros becomes
    // 2.5.
    showListener?.onNetworkImpression(
        AdapterImpressionInfo(
            adValue.valueMicros.toFloat() / 1000f,
            emptyMap(),
        )
    ) ?: logNotification(logger, "onPaidEvent")
}

internal fun Loadable.notifyLoaded(
    responseInfo: ResponseInfo?,
    logger: AdLogger,
    reportedEcpm: Float?,
) {
    // Extras carry "reported_ecpm" only when an eCPM was given; otherwise they are an empty map.
    loadListener?.onLoaded(
        AdapterLoadInfo(
            responseInfo?.responseId,
            responseInfo?.resolveAdSourceName(),
            reportedEcpm?.let { mapOf("reported_ecpm" to it) }
                ?: emptyMap(),
        )
    ) ?: logNotification(logger, "onLoaded")
}

internal fun Expirable.notifyExpired(listener: ExpirationHolder, expirationInfo: AdapterExpirationInfo) {
    // The holder keeps the expiration if no listener is attached yet and replays it later.
    listener.onExpired(expirationInfo)
}

internal fun Loadable.notifyLoadFailed(adapterLoadError: AdapterLoadError, logger: AdLogger) {
    loadListener?.onFailedToLoad(adapterLoadError) ?: logNotification(logger, "onFailedToLoad")
}

internal fun describeResponseInfo(responseInfo: ResponseInfo?): String {
    return "onAdLoaded: responseInfo ${responseInfo?.formatResponseInfo()}"
}

internal fun describeShowError(adError: AdError): String {
    return "onAdFailedToShowFullScreenContent: ${adError.code} ${adError.message} - cause ${adError.cause?.message} - domain ${adError.domain}"
}

/**
 * Null parts such as a missing cause appear as "null"; targeting is appended only when adInfo is
 * set.
 */
internal fun describeLoadError(adError: LoadAdError, googleLoadParams: AdLoadParams): String = buildString {
    append("onAdFailedToLoad: ")
    append(adError.code)
    append(" ")
    append(adError.message)
    append(" - cause ")
    append(adError.cause?.message)
    append(" - domain ")
    append(adError.domain)
    append(" - responseInfo ")
    append(adError.responseInfo?.formatResponseInfo())
    googleLoadParams.adInfo?.let {
        append(" - targeting $it")
    }
}

internal fun missingListenerMessage(callback: String) = buildString {
    append("Could not notify ")
    append(callback)
    append(". Listener not present.")
}

internal fun logNotification(logger: AdLogger, callback: String) {
    logger.d { missingListenerMessage(callback) }
}

// Collapses the multi-line ResponseInfo description into a single line.
internal fun ResponseInfo.formatResponseInfo(): String {
    // For example, "{\n  \"id\": 1\n}" becomes "{\"id\": 1}", because each line loses its leading
    // indentation and lines are joined with no separator.
    return toString()
        .splitToSequence('\n')
        .map { it.trimIndent() }
        .joinToString("")
}
