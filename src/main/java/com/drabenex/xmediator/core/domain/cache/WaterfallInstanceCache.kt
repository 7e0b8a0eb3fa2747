/*
 * Wraps a shared ranked cache of cacheable waterfall configurations. evict stores the
 * server-bidding configurations and queues the rest, plus what takeTop returns, as discarded.
 * acquire hands out the head entry only when the caller's value does not rank above it.
 * setThreshold later drains the discarded queue into the repository and stamps each entry with the
 * floor, so discards wait in memory until that call. The instance-caching toggle gates evict and
 * setThreshold but not acquire.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.CachedInstance
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedInstancesRepository
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Log category used by every logging call in this class, built from the InstanceCacheLog tag.
 */
internal val Category.Companion.instanceCache: Category get() = Category(InstanceCacheLog.TAG)

/**
 * maxSize is used only as the argument to takeTop during evict and in the before and after size
 * log lines.
 */
internal class WaterfallInstanceCache(
    private val configurationCache: RankedCache<CacheableConfiguration>,
    private val discardedCachedInstancesRepository: DiscardedInstancesRepository,
    private val maxSize: Int
) : InstanceCache {
    // Resolution infos waiting to be reported. discardInstances appends to it and setThreshold
    // drains it, so entries pile up until a non-null floor arrives while the toggle is on.
    private val discardedInstances = ConcurrentLinkedQueue<WaterfallInstanceResolutionInfo>()

    /**
     * Synchronized on the shared ranked cache, not on this wrapper (AdCacheProvider builds a new
     * one per call), so that the peek and the poll act on the same head entry; otherwise another
     * caller could take it between the two steps.
     */
    override fun acquire(instanceValue: InstanceValue): CacheableConfiguration? = synchronized(configurationCache) {
        val cacheValue = configurationCache.peek()
        cacheValue?.let { none ->
            if (instanceValue > InstanceValue(
                    none.resolutionInfo.adapterConfiguration.ecpm,
                    none.resolutionInfo.adapterConfiguration.priority
                )
            ) {
                logPeekNotBetter(cacheValue, instanceValue)
            } else {
                val result = configurationCache.poll()
                logPeekResult(result, instanceValue)
                return result
            }
        } ?: logPeekNotBetter(null, instanceValue)
        return null
    }

    // Uses each entry's own instanceValue for ecpm and priority, whereas acquire compares against
    // the adapter configuration's values.
    override fun getCachedInstances(): List<CacheInfo?> {
        return configurationCache.all.map { cacheable: CacheableConfiguration ->
            CacheInfo(
                cacheable.resolutionInfo.adapterConfiguration.id,
                cacheable.resolutionInfo.adapterConfiguration.name, cacheable.instanceValue.ecpm,
                cacheable.instanceValue.priority
            )
        }
    }

    // Logs the polled entry's name and value; a null result prints nulls and "no found".
    private fun logPeekResult(result: CacheableConfiguration?, instanceValue: InstanceValue?) {
        logInfo(
            "peekValue " +
                    result?.resolutionInfo?.adapterConfiguration?.name + "/" +
                    result?.resolutionInfo?.adapterConfiguration?.let { InstanceValue(
                        it.ecpm, it.priority) } +
                    " " +
                    (if (result != null) "found" else "no found") +
                    " better than " + instanceValue
        )
    }

    override fun setThreshold(floor: Float?) {
        // With the toggle off or a null floor, the queue is left untouched and keeps its entries.
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            XMediatorLogger.debug(Category.instanceCache) { discardToggleOffMessage() }
            return
        }

        if (floor == null) {
            XMediatorLogger.debug(Category.instanceCache) { nullEcpmMessage() }
            return
        }

        // Every queued instance gets the same floor: two queued infos with floor 1.5 become two
        // CachedInstance records, both carrying 1.5 plus their own id and notify params.
        val cachedInstances = discardedInstances.toList().map {
            CachedInstance(
                it.adapterConfiguration.id,
                floor,
                it.adapterConfiguration.notifyParams
            )
        }
        // Clearing after the snapshot keeps drained infos from being reported again by a later
        // call.
        discardedInstances.clear()
        discardedCachedInstancesRepository.addDiscardedInstances(ArrayList(cachedInstances))
    }

    private fun logInfo(aMessage: String) {
        XMediatorLogger.info(Category.instanceCache) { formatCacheLog(this, aMessage) }
    }

    private fun logAddingInstances(instances: List<CacheableConfiguration>) {
        logInfo(
            "adding " + instances.size + " instances " +
                    instances.joinToString(" | "){ describeResult(it) }
        )
    }

    // tag only labels the log lines; it is not stored with the queued infos.
    private fun discardInstances(instancesToDiscard: List<CacheableConfiguration>, tag: String) {
        if (instancesToDiscard.isEmpty()) {
            logInfo("No discarded instances to report for trigger: $tag")
            return
        }

        logInfo("${instancesToDiscard.size} discarded instances candidates to be reported for trigger: $tag")
        // Instances whose origin is ALREADY_LOADED are dropped from reporting; a null origin
        // counts as not already loaded and is kept.
        val toBeDiscarded = instancesToDiscard.map { it.resolutionInfo }
            .filter { info ->
                if (info.origin?.type == InstanceStatus.ALREADY_LOADED) {
                    XMediatorLogger.debug(Category.instanceCache) { alreadyLoadedMessage(info) }
                    false
                } else {
                    true
                }
            }

        if (toBeDiscarded.isNotEmpty()) {
            logInfo("Adding to discarded list: ${toBeDiscarded.joinToString(",", "[", "]") { describeAction(it) }}")
            discardedInstances.addAll(toBeDiscarded)
        } else {
            logInfo("No instances to discard")
        }
    }

    // Returns false when the toggle is off, in which case nothing is stored or queued, or when no
    // server-bidding configuration is present; otherwise it returns what the cache's addAll
    // reports.
    override fun evict(waterfallConfigurations: ArrayList<CacheableConfiguration>): Boolean {
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            return false
        }
        // Only server-bidding configurations are offered to the cache. For example, three
        // configurations with two server-bidding ones add two and queue the third as NonCacheable.
        val (serverBidding, regular) = waterfallConfigurations.partition {
            it.resolutionInfo.adapterConfiguration.isServerBidding
        }
        val newInstances = serverBidding.takeIf { it.isEmpty() }
            ?.let {
                logInfo("No configurations to add.")
                false
            }
            ?: run {
                logInfo("Before adding, cache is ${configurationCache.size()}/$maxSize")
                logAddingInstances(serverBidding)
                val added = configurationCache.addAll(serverBidding)
                logInfo("After adding, cache is ${configurationCache.size()}/$maxSize")
                added
            }

        // Discards are queued even when nothing was added. The entries returned by
        // takeTop(maxSize) are queued under SizeLimit after the new ones have gone in.
        with(configurationCache) {
            discardInstances(regular, "NonCacheable")
            discardInstances(configurationCache.takeTop(maxSize), "SizeLimit")
        }
        return newInstances
    }

    // A null result means the peek found no entry, so the empty-cache message is logged instead.
    private fun logPeekNotBetter(result: CacheableConfiguration?, instanceValue: InstanceValue?) {
        result?.let {
            val adapter = result.resolutionInfo.adapterConfiguration
            val logMessage = "peekValue ${adapter.name}/${InstanceValue(
                adapter.ecpm,
                adapter.priority
            )} not better than $instanceValue"
            logInfo(logMessage)
        } ?: run {
            logInfo("Cache is empty, not better than $instanceValue")
        }
    }

    companion object {
        /**
         * Formats as name-originType : ecpm, where a missing origin prints null.
         */
        private fun describeResult(it: CacheableConfiguration) =
            "${it.resolutionInfo.adapterConfiguration.name}-${it.resolutionInfo.origin?.type?.name} : ${it.resolutionInfo.adapterConfiguration.ecpm}"

        /**
         * Prefixes each message with the ranked cache's name so that lines from different caches
         * can be told apart.
         */
        private fun formatCacheLog(cache: WaterfallInstanceCache, msg: String) =
            "${cache.configurationCache.name} -> $msg "

        private fun discardToggleOffMessage() = "Won't report discarded instances, toggle is off."
        private fun nullEcpmMessage() = "Won't report discarded instances, success ecpm is null."
        private fun alreadyLoadedMessage(info: WaterfallInstanceResolutionInfo) =
            "Won't discard ${info.adapterConfiguration.name} because of already loaded"

        private fun describeAction(it: WaterfallInstanceResolutionInfo) =
            "${it.adapterConfiguration.id}:${it.adapterConfiguration.name}"
    }
}
