/*
 * Rewarded counterpart of the interstitial router. IronSource's single demand-only rewarded
 * listener is this object, which forwards each callback, the reward included, to the listener
 * registered under the callback's instance id. An adapter must register before its instance's
 * callbacks arrive. Any callback for an unknown or unregistered id is dropped.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/** The SDK takes one demand-only rewarded listener; this one forwards each callback to the listener of its instance. */
object IronSourceRewardedManager : ISDemandOnlyRewardedVideoListener {
    /**
     * Keyed by instance id with one listener each. A second register for the same id overwrites
     * the first, and unregister removes whatever is there.
     */
    private val listeners = ConcurrentHashMap<String, ISDemandOnlyRewardedVideoListener>()

    fun register(instanceId: String, listener: ISDemandOnlyRewardedVideoListener) {
        listeners[instanceId] = listener
    }

    fun unregister(instanceId: String) {
        listeners.remove(instanceId)
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        listeners[instanceId]?.onRewardedVideoAdLoadSuccess(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        listeners[instanceId]?.onRewardedVideoAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        listeners[instanceId]?.onRewardedVideoAdOpened(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        listeners[instanceId]?.onRewardedVideoAdShowFailed(instanceId, error)
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        listeners[instanceId]?.onRewardedVideoAdClicked(instanceId)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        // The reward reaches only the listener registered at this moment, so unregistering before
        // this callback loses the reward.
        listeners[instanceId]?.onRewardedVideoAdRewarded(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        listeners[instanceId]?.onRewardedVideoAdClosed(instanceId)
    }
}
