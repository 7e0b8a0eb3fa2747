/*
 * Lets a banner wrapper receive every show callback of the wrapped adapter as a PendingCallback
 * value. The adapter calls the bridge, the bridge hands a value to owner.onCallback, and
 * dispatchTo later turns a stored value back into the matching call on a real listener.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/** A show callback kept so it can be replayed to a listener set later. */
internal sealed class PendingCallback {
    /**
     * Callbacks without data are singletons; the two that carry data are classes, since each holds
     * its own error or info.
     */
    object Showed : PendingCallback()
    object Clicked : PendingCallback()
    object Dismissed : PendingCallback()
    class FailedToShow(val error: AdapterShowError) : PendingCallback()
    /**
     * info is null when the network reported the impression without details.
     */
    class NetworkImpression(val info: AdapterImpressionInfo?) : PendingCallback()
}

/**
 * Exhaustive over the sealed class, so adding a subtype forces a new branch here; a
 * NetworkImpression with info calls the one-argument overload, and one without calls the
 * no-argument overload, so the original call is reproduced.
 */
internal fun dispatchTo(listener: AdapterShowListener, callback: PendingCallback) = when (callback) {
    PendingCallback.Showed -> listener.onShowed()
    PendingCallback.Clicked -> listener.onClicked()
    PendingCallback.Dismissed -> listener.onDismissed()
    is PendingCallback.FailedToShow -> listener.onFailedToShow(callback.error)
    is PendingCallback.NetworkImpression -> callback.info?.let { listener.onNetworkImpression(it) } ?: listener.onNetworkImpression()
}

/** The wrapped adapter's show listener: hands every callback to the owner. */
internal class ShowListenerBridge(private val owner: ShowListenerBannerAdapter) : AdapterShowListener {
    override fun onShowed() = owner.onCallback(PendingCallback.Showed)
    override fun onFailedToShow(adapterShowError: AdapterShowError) = owner.onCallback(PendingCallback.FailedToShow(adapterShowError))
    override fun onClicked() = owner.onCallback(PendingCallback.Clicked)
    override fun onDismissed() = owner.onCallback(PendingCallback.Dismissed)
    /**
     * Both overloads map to one callback type, and a null info keeps them apart.
     */
    override fun onNetworkImpression() = owner.onCallback(PendingCallback.NetworkImpression(null))
    override fun onNetworkImpression(info: AdapterImpressionInfo) = owner.onCallback(PendingCallback.NetworkImpression(info))
}
