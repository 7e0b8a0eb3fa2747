/*
 * Bridges Google AdListener callbacks to the banner adapter: load outcomes resume a waiting
 * continuation with a (view, error) pair, while close, impression and open events are logged and
 * forwarded to the adapter's current show listener. With a null continuation, as for a banner
 * restored from cache, load callbacks do nothing and only display events flow through.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

internal class AdViewListener(
    private val adapter: GoogleBannerAdapter,
    private val continuation: SafeContinuation<Pair<AdView?, AdapterLoadError?>>?
) : AdListener() {

    override fun onAdClosed() {
        adapter.logger.debug(::closedLabel)
        // With no show listener attached, the missed callback is logged rather than dropped
        // silently.
        adapter.showListener?.onDismissed()
            ?: AdEventLogger.logMissingListener(adapter.logger, "onDismissed")
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Without a continuation nothing happens, not even the info log.
        continuation?.let {
            adapter.logger.info { loadFailedMessage(adError, adapter) }
            it.resume(null to AdapterLoadError.RequestFailed(adError.code, errorDescription = adError.message))
        }
    }

    override fun onAdImpression() {
        adapter.logger.debug(::impressionLabel)
        adapter.showListener?.onNetworkImpression()
            ?: AdEventLogger.logMissingListener(adapter.logger, "onNetworkImpression")
    }

    override fun onAdLoaded() {
        // Resumes with whatever the adapter's adView field holds now, which startLoad set before
        // calling loadAd.
        continuation?.resume(adapter.adView to null)
    }

    override fun onAdOpened() {
        adapter.logger.debug(::openedLabel)
        // An open is reported as a click and then as a show.
        adapter.showListener?.onClicked()
            ?: AdEventLogger.logMissingListener(adapter.logger, "onClicked")
        adapter.showListener?.onShowed()
            ?: AdEventLogger.logMissingListener(adapter.logger, "onShowed")
    }

    private companion object {
        fun closedLabel() = "onAdClosed"

        fun loadFailedMessage(e: LoadAdError, adapter: GoogleBannerAdapter) =
            AdEventLogger.describeLoadError(e, adapter.loadParams)

        fun impressionLabel() = "onAdImpression"

        fun openedLabel() = "onAdOpened"
    }
}
