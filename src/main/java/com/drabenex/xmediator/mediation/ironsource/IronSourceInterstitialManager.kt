/*
 * Routes IronSource demand-only interstitial callbacks to per-instance listeners. The SDK sees
 * only this object. Each adapter registers under its instance id, and every callback looks that id
 * up and forwards to the listener found there. An adapter must register before its instance's
 * callbacks arrive. Callbacks for an id with no registered listener are dropped.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/** The SDK takes one demand-only interstitial listener; this one forwards each callback to the listener of its instance. */
object IronSourceInterstitialManager : ISDemandOnlyInterstitialListener {
    /**
     * A concurrent map lets register, unregister and callbacks run on different threads without
     * extra locking. It holds one listener per id, so registering again replaces the previous one.
     */
    private val listeners = ConcurrentHashMap<String, ISDemandOnlyInterstitialListener>()

    fun register(instanceId: String, listener: ISDemandOnlyInterstitialListener) {
        listeners[instanceId] = listener
    }

    fun unregister(instanceId: String) {
        listeners.remove(instanceId)
    }

    override fun onInterstitialAdReady(instanceId: String) {
        listeners[instanceId]?.onInterstitialAdReady(instanceId)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        listeners[instanceId]?.onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        listeners[instanceId]?.onInterstitialAdOpened(instanceId)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        listeners[instanceId]?.onInterstitialAdShowFailed(instanceId, error)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        listeners[instanceId]?.onInterstitialAdClicked(instanceId)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        listeners[instanceId]?.onInterstitialAdClosed(instanceId)
    }
}
