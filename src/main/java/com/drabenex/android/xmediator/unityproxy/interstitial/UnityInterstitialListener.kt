/*
 * Declares the callbacks an interstitial proxy sends to its listener, with the same DTO-based
 * members as the app-open and rewarded listeners.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/** Implemented on Unity's side; the proxy calls it on its background thread with DTOs. */
interface UnityInterstitialListener {
    /**
     * extras is a map of extra load details; what keys it holds depends on the caller.
     */
    fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any>)

    /**
     * loadResult is nullable, since a failure may come without a waterfall result.
     */
    fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?)

    fun onPrebiddingFinished(results: Array<PrebidResultDto>)

    fun onShowed()

    fun onFailedToShow(showError: ShowErrorDto)

    fun onImpression(impressionData: ImpressionDataDto)

    fun onClicked()

    fun onDismissed()
}
