/*
 * Acts as an instance cache that never holds anything: acquire always returns null and
 * getCachedInstances always returns an empty list. It still tracks what gets discarded. evict
 * queues the resolution info of evicted configurations. A later setThreshold call with a non-null
 * loss eCPM drains that queue, turns each entry into a CachedInstance priced at that eCPM, and
 * passes the batch to the discarded-instances repository. Both steps do nothing while the
 * instance-caching toggle is off, so evict must run before setThreshold for anything to be
 * reported.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.cache.CacheInfo
import com.drabenex.xmediator.core.domain.cache.InstanceCacheLog
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

internal class NeverConfigurationCacheService(
    private val discardedCachedInstancesRepository: DiscardedInstancesRepository,
) : InstanceCache {

    /**
     * Collects the resolution info of every evicted configuration; each report drains the entries
     * added so far.
     */
    private val waterfallActions = ConcurrentLinkedQueue<WaterfallInstanceResolutionInfo>()

    /**
     * Only logs; no configuration is ever handed back, whatever value is asked for.
     */
    override fun acquire(instanceValue: InstanceValue): CacheableConfiguration? {
        XMediatorLogger.debug(TAG) { popBestLogMessage() }
        return null
    }

    override fun getCachedInstances(): List<CacheInfo> {
        XMediatorLogger.debug(TAG) { getAllLogMessage() }
        return emptyList()
    }

    override fun setThreshold(lossEcpm: Float?) {
        XMediatorLogger.debug(TAG) { reportLogMessage() }
        // When the toggle is off or lossEcpm is null, the queue is left untouched and its entries
        // wait for the next call.
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            XMediatorLogger.debug(TAG) { reportDisabledMessage() }
        } else {
            if (lossEcpm == null) {
                XMediatorLogger.debug(TAG) { reportNullEcpmMessage() }
            } else {
                // Polls until the queue returns null, which drains every entry queued so far. All
                // entries then get the same lossEcpm. For example, two evicted configurations and
                // a lossEcpm of 1.5 give two CachedInstances, both at 1.5. An empty drain still
                // passes an empty list, which the repository only logs.
                val reported = generateSequence { waterfallActions.poll() }.toList()
                discardedCachedInstancesRepository.addDiscardedInstances(
                    ArrayList(reported.map {
                        CachedInstance(
                            id = it.adapterConfiguration.id,
                            lossEcpm = lossEcpm,
                            notifyParams = it.adapterConfiguration.notifyParams
                        )
                    })
                )
            }
        }
    }

    override fun evict(waterfallConfigurations: ArrayList<CacheableConfiguration>): Boolean {
        XMediatorLogger.debug(TAG) { addLogMessage() }
        // Returns false without queuing anything, so evictions made while the toggle is off are
        // never reported.
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            XMediatorLogger.debug(TAG) { addDisabledMessage() }
            return false
        }
        // Instances that were already loaded are not tracked
        return waterfallActions.addAll(
            ArrayList(
                waterfallConfigurations
                    .map { it.resolutionInfo }
                    .filterNot { it.origin?.type == InstanceStatus.ALREADY_LOADED }
            )
        )
    }

    private companion object {
        private val TAG = Category(InstanceCacheLog.TAG)

        private fun addLogMessage(): String {
            return "NeverConfigurationCacheService.add"
        }

        private fun addDisabledMessage(): String = "Won't add discarded instances, toggle is off."

        private fun popBestLogMessage(): String = "NeverConfigurationCacheService.popBest"

        private fun getAllLogMessage(): String = "NeverConfigurationCacheService.getAll"

        private fun reportLogMessage(): String = "NeverConfigurationCacheService.reportDiscardedInstances"

        private fun reportDisabledMessage(): String = "Won't report discarded instances, toggle is off."

        private fun reportNullEcpmMessage(): String = "Won't report discarded instances, success ecpm is null."
    }
}
