/*
 * Keeps discarded cached instances in a thread-safe in-memory queue until someone collects them.
 * Batches go in through addDiscardedInstances, which logs them and appends them whatever the
 * instance-caching toggle says. drainAll empties the queue into a new list and logs it, but only
 * while the toggle is on. When the toggle is off it returns null and leaves the queued entries in
 * place for a later drain.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.cache.InstanceCacheLog
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

internal class InMemoryDiscardedInstancesRepository : DiscardedInstancesRepository {

    private val discardedInstances = ConcurrentLinkedQueue<CachedInstance>()

    override fun addDiscardedInstances(discardedInstances: ArrayList<CachedInstance>) {
        if (discardedInstances.isEmpty()) {
            XMediatorLogger.debug(TAG) { "Discarded cached instances repository - No discarded instances to add." }
        } else {
            XMediatorLogger.info(TAG) {
                "Discarded cached instances repository - Adding ${discardedInstances.size} discarded instances: " +
                    discardedInstances.joinToString(separator = ", ") { "[id=${it.id}, lossEcpm=${it.lossEcpm}, notifyParams=${it.notifyParams}]" }
            }
            // Only non-empty batches reach the queue, and their entries keep the batch's order.
            this.discardedInstances.addAll(discardedInstances)
        }
    }

    override fun drainAll(): ArrayList<CachedInstance>? {
        return if (!XMediatorToggles.isInstanceCachingEnabled) {
            null
        } else {
            val result = ArrayList<CachedInstance>()
            // Polling until the queue is empty also picks up entries that other threads add during
            // the loop. poll can still return null if another caller drains at the same moment, so
            // the safe call skips that null instead of adding it.
            while (discardedInstances.isNotEmpty()) {
                discardedInstances.poll()?.let { result.add(it) }
            }
            reportDiscardedInstances(result)
            result
        }
    }

    private fun reportDiscardedInstances(discardedInstances: ArrayList<CachedInstance>) {
        if (discardedInstances.isEmpty()) {
            XMediatorLogger.debug(TAG) { "Discarded cached instances repository - No discarded instances found." }
        } else {
            XMediatorLogger.info(TAG) {
                "Discarded cached instances repository - Reporting ${discardedInstances.size} discarded instances: " +
                    discardedInstances.joinToString(separator = ", ") { "[id=${it.id}, lossEcpm=${it.lossEcpm}, notifyParams=${it.notifyParams}]" }
            }
        }
    }

    private companion object {
        private val TAG = Category(InstanceCacheLog.TAG)
    }
}
