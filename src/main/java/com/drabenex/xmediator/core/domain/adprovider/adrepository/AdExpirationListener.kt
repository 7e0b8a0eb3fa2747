/*
 * Connects an instance listener to a ManagedAdCache: any update reported for an instance removes
 * that instance's ad from the cache.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceLoadListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

/** Announces a cached ad whose adapter reported expiration as removed from its cache. */
internal class AdExpirationListener(private val cache: ManagedAdCache) : InstanceLoadListener {
    /**
     * Every update leads to removal; the instance's state is not checked.
     */
    override fun onInstanceUpdated(instance: WaterfallInstance) = cache.removeAd(instance)
}
