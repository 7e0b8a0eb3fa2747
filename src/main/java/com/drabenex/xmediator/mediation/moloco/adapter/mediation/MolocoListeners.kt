/*
 * Builds the Moloco SDK listeners that the three Moloco adapters share, turning Moloco callbacks
 * into calls on the mediation's load and show listeners. The load listener reads the receiving
 * Loadable's loadListener when each callback fires. The show listener takes a lambda, so it also
 * reads the adapter's current showListener on every callback.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.moloco.sdk.publisher.AdLoadListener
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

/** The Moloco load callbacks the banner, interstitial and rewarded adapters share; format names the ad in logs. */
internal fun Loadable.molocoLoadListener(format: String, adUnitId: String, beforeLoaded: () -> Unit = {}) = object : AdLoadListener {
    override fun onAdLoadSuccess(molocoAd: MolocoAd) {
        XMediatorLogger.debug(Category.moloco) { "$format loaded: $adUnitId" }
        // Runs before onLoaded so state set here is ready when success is reported; by default it
        // does nothing.
        beforeLoaded()
        loadListener?.onLoaded(AdapterLoadInfo())
    }

    override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
        XMediatorLogger.warning(Category.moloco) { "$format failed to load: ${molocoAdError.description}" }
        // The code comes from the ordinal of Moloco's error type and the name from that enum's
        // name, followed by Moloco's description.
        loadListener?.onFailedToLoad(
            AdapterLoadError.RequestFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name, molocoAdError.description)
        )
    }
}

/** The Moloco show callbacks the same adapters share, forwarded to the adapter's current show listener. */
internal fun molocoShowListener(showListener: () -> AdapterShowListener?) = object : AdShowListener {
    override fun onAdShowSuccess(molocoAd: MolocoAd) {
        // A successful show reports showed first and then a network impression.
        showListener()?.onShowed()
        showListener()?.onNetworkImpression()
    }

    override fun onAdShowFailed(molocoAdError: MolocoAdError) {
        // Show failures carry the error type's ordinal and name but not Moloco's description.
        showListener()?.onFailedToShow(AdapterShowError.ShowFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name))
    }

    override fun onAdClicked(molocoAd: MolocoAd) {
        showListener()?.onClicked()
    }

    override fun onAdHidden(molocoAd: MolocoAd) {
        showListener()?.onDismissed()
    }
}
