/*
 * Wraps a ranked cache of waterfall instances for one ad type, keeps it within a capacity and
 * tells observers when ads enter or leave. An add rejects an instance whose adapter is already
 * cached. Otherwise it inserts and announces the instance, then trims the cache through
 * takeTop(capacity). Observers live in a companion map keyed by AdTypeKey, so every ManagedAdCache
 * for the same key shares them.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.cache.RankedCache
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdPriorityMapper
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class ManagedAdCache(
    private val cache: RankedCache<WaterfallInstance>,
    private val capacity: Int,
    private val cacheType: AdTypeKey,
) : AdCacheService {

    /**
     * Prefix for every log line from this instance, built from the key's string form.
     */
    private val label = "$cacheType(cache)"

    /**
     * SupervisorJob keeps one failing adapter destroy from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + CoroutineDispatchers().background)

    /**
     * Runs on each construction and replaces any list already stored for this key. Observers
     * registered through an earlier instance for the same key are therefore dropped.
     */
    init {
        observersByType[cacheType] = CopyOnWriteArrayList()
    }

    private val expirationListener = AdExpirationListener(this)

    override fun size(): Int = cache.size()

    /**
     * Each summary is built after refreshLoadInfo, so it reflects current load info; the ads stay
     * in the cache.
     */
    override fun getAll(): List<WaterfallInstance.Summary> {
        return cache.all.map {
            it.refreshLoadInfo()
            WaterfallInstance.Summary(it.loadResult, it.successResult)
        }
    }

    /**
     * Whatever takeTop returns is treated as removed: it is logged and each adapter is destroyed
     * in its own coroutine. Observers get no onRemoved for these.
     */
    private fun evict(count: Int) {
        val removedElements = cache.takeTop(count)
        if (removedElements.isNotEmpty()) {
            logDebug(label) { removingMessage(removedElements, this) }
            removedElements.forEach { scope.launch { it.adapter.destroy() } }
        }
    }

    override fun removeObserver(observer: AdCacheService.AdCacheObserver) {
        val unregistered = observersByType[cacheType]?.remove(observer)
        logDebug(label) { observerUnregisteredMessage(observer, unregistered, this) }
    }

    /**
     * Duplicates are detected by adapter equality against all cached entries. On a match nothing
     * is inserted, but the trim still runs and false is returned.
     */
    override fun add(cacheableAd: WaterfallInstance): Boolean {
        val registeredAdapters = cache.all.map { it.adapter }
        if (registeredAdapters.contains(cacheableAd.adapter)) {
            evict(capacity)
            logInfo(label) { existsInCacheMessage(cacheableAd, this) }
            return false
        }

        val added = cache.add(cacheableAd)
        logInfo(label) { addedMessage(cacheableAd, added, this) }
        logDebug(label) { cacheAddedMessage(added, this) }
        // Observers hear of the insert before the trim runs.
        if (added) {
            publishAdded(cacheableAd)
        }
        evict(capacity)
        return added
    }

    /**
     * Returns a refreshed summary of the top entry without removing it, or null when cache.peek
     * gives none.
     */
    override fun peek(): WaterfallInstance.Summary? {
        val value = cache.peek()?.run {
            this.refreshLoadInfo()
            WaterfallInstance.Summary(this.loadResult, this.successResult)
        }
        logDebug(label) { bestIsMessage(value) }
        return value
    }

    override fun addObserver(observer: AdCacheService.AdCacheObserver) {
        val registered = observersByType[cacheType]?.add(observer)
        logDebug(label) { observerRegisteredMessage(observer, registered, this) }
        // Replays the current best ad after registration. Because publishAdded notifies every
        // observer of this type, existing observers hear of that ad again.
        cache.peek()?.let { publishAdded(it) }
    }

    /**
     * Looks the ad up with getScore and, when found, logs it as expired and announces its removal;
     * the cache contents are not changed here.
     */
    fun removeAd(ad: WaterfallInstance) {
        cache.getScore(ad)?.let {
            logDebug(label) { expiredMessage(it, this) }
            publishRemoved(it)
        }
    }

    /**
     * Takes the best entry out of the cache. The logged size is the size after removal, and
     * observers get onRemoved only when an entry was returned.
     */
    override fun pop(): WaterfallInstance? {
        val best = cache.poll()
        logInfo(label) { popBestMessage(best, this) }
        logDebug(label) { popItemsMessage(best, this) }
        best?.let { publishRemoved(it) }
        return best
    }

    /**
     * Attaches this cache's expiration listener before notifying; with the toggle on, an Expirable
     * adapter also gets the instance as its expiration listener.
     */
    private fun publishAdded(ad: WaterfallInstance) {
        ad.listener = expirationListener
        if (XMediatorToggles.isAdReportedExpirationEnabled) {
            (ad.adapter as? Expirable)?.expirationListener = ad
        }
        logDebug(label) { addedNotifyMessage(this, ad) }
        // Load info is refreshed before each observer's summary, so every observer gets a fresh
        // copy.
        observersByType[cacheType]?.forEach {
            ad.refreshLoadInfo()
            it.onAdded(WaterfallInstance.Summary(ad.loadResult, ad.successResult))
        }
    }

    /**
     * Clears the ad's listener, then builds one summary that all observers of this type receive.
     */
    private fun publishRemoved(ad: WaterfallInstance) {
        ad.listener = null
        if (XMediatorToggles.isAdReportedExpirationEnabled) {
            (ad.adapter as? Expirable)?.expirationListener = ad
        }
        ad.refreshLoadInfo()
        val removed = WaterfallInstance.Summary(ad.loadResult, ad.successResult)
        logDebug(label) { removedNotifyMessage(this, removed) }
        observersByType[cacheType]?.forEach { it.onRemoved(removed) }
    }

    companion object {

        /**
         * Shared by all instances; each list is copy-on-write, so observers can be added or
         * removed while a notification loop iterates.
         */
        private val observersByType: MutableMap<AdTypeKey, CopyOnWriteArrayList<AdCacheService.AdCacheObserver>> = mutableMapOf()

        private fun observerRegisteredMessage(
            observer: AdCacheService.AdCacheObserver,
            registered: Boolean?,
            adCache: ManagedAdCache,
        ): String {
            return "Observer = $observer is registered = $registered, total observers = ${observersByType[adCache.cacheType]?.size}"
        }

        private fun removedNotifyMessage(
            adCache: ManagedAdCache,
            removed: WaterfallInstance.Summary,
        ): String {
            return "notify ${observersByType[adCache.cacheType]?.size} observers remove ${
                AdPriorityMapper.describe(removed.successResult)
            }"
        }

        private fun addedNotifyMessage(
            adCache: ManagedAdCache,
            ad: WaterfallInstance
        ): String {
            return "notify ${observersByType[adCache.cacheType]?.size} observers added $ad"
        }

        private fun bestIsMessage(value: WaterfallInstance.Summary?): String {
            return "Get best is = $value"
        }

        private fun existsInCacheMessage(ad: WaterfallInstance, adCache: ManagedAdCache): String {
            return "Instance $ad exists in cache, cache size = ${adCache.cache.size()}"
        }

        private fun addedMessage(ad: WaterfallInstance, added: Boolean, adCache: ManagedAdCache): String {
            return "Instance $ad is added = $added, cache size = ${adCache.cache.size()}"
        }

        private fun removingMessage(removedElements: List<WaterfallInstance>, adCache: ManagedAdCache): String {
            return "removing ${removedElements.size} size ${adCache.cache.size()}"
        }

        private fun cacheAddedMessage(added: Boolean, adCache: ManagedAdCache): String {
            return "Instance added = $added, cache = ${adCache.cache.all}"
        }

        private fun observerUnregisteredMessage(
            observer: AdCacheService.AdCacheObserver,
            unregistered: Boolean?,
            adCache: ManagedAdCache,
        ): String {
            return "Observer = $observer is unregister = $unregistered total observers = ${observersByType[adCache.cacheType]?.size}"
        }

        private fun expiredMessage(it: WaterfallInstance, adCache: ManagedAdCache): String {
            return "Instance expired = $it, cache = ${adCache.cache.all}"
        }

        private fun popBestMessage(best: WaterfallInstance?, adCache: ManagedAdCache): String {
            return "Pop best is = $best newSize ${adCache.cache.size()}"
        }

        /**
         * Building this message refreshes the load info of every remaining entry.
         */
        private fun popItemsMessage(best: WaterfallInstance?, adCache: ManagedAdCache): String {
            return "Pop best is = $best items in cache = ${adCache.cache.all.map {
                it.refreshLoadInfo()
                WaterfallInstance.Summary(it.loadResult, it.successResult)
            }}"
        }

        /**
         * Both helpers pass a lambda, so message text is built inside the logger call.
         */
        private fun logDebug(label: String, function: () -> String) {
            XMediatorLogger.debug(Category.adRepository) { "$label -> ${function()}" }
        }

        private fun logInfo(label: String, function: () -> String) {
            XMediatorLogger.info(Category.adRepository) { "$label -> ${function()}" }
        }
    }
}
