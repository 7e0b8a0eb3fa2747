/*
 * Tracks which instance keys are claimed by a live rewarded ad, holding only weak references so
 * the registry by itself does not keep an ad alive.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class PreloadedAdRegistry<InstanceAd> {

    companion object {
        private fun addedInUseMessage(instanceKey: String) =
            "MaxPreloadedAd: Instance Key: $instanceKey added in use"

        private fun removedMessage(instanceKey: String) =
            "MaxPreloadedAd: Instance Key: $instanceKey removed"
    }

    val instances = ConcurrentHashMap<String, WeakReference<InstanceAd>>()

    @Suppress("UNCHECKED_CAST")
    fun register(instanceKey: String, p: ApplovinRewardedAd): Boolean {
        if (instances.containsKey(instanceKey)) {
            val ad = instances[instanceKey]?.get()
            if (ad != null) {
                return false
            }
        }

        XMediatorLogger.debug(Category.appLovin) { addedInUseMessage(instanceKey) }
        instances[instanceKey] = WeakReference(p as InstanceAd)
        return true
    }

    fun unregister(instanceKey: String, p: ApplovinRewardedAd) {
        if (instances.containsKey(instanceKey)) {
            val ad = instances[instanceKey]?.get()
            // Only the ad that holds the key (compared by equals) can release it. Cleared entries
            // stay until register overwrites them.
            if (ad != null && ad == p) {
                XMediatorLogger.debug(Category.appLovin) { removedMessage(instanceKey) }
                instances.remove(instanceKey)
            }
        }
    }
}
