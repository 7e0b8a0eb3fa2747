/*
 * addDiscardedInstances accumulates entries, and drainAll hands back what has been gathered;
 * drainAll may return null.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

/** Collects discarded cached instances until the next request reports them. */
internal interface DiscardedInstancesRepository {
    fun addDiscardedInstances(discardedInstances: ArrayList<CachedInstance>)

    fun drainAll(): ArrayList<CachedInstance>?
}
