/*
 * Tracks for each placement whether a repository may load it, is loading it or holds its ad, and
 * in what order loads should go. A filler calls refill to pick placements and mark them LOADING,
 * then reports each outcome through onLoadSuccess or onLoadFailure, which also drive the shared
 * backoff timer. resetState, onLoadRequested and onLoadCancelled react to changes in the cache and
 * to the app. refill counts ads held by cacheService, so cached ads and entry states must stay in
 * step. Every change goes through update, which stamps updatedAt from clock.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdProviderEntry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.TimeSpan
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/** Filler state of one ad repository: which placements may load, are loading, have an ad cached or back off. */
internal class AdCache(
    private val config: AdFillRequest,
    private val cacheService: AdCacheService,
    private val cacheType: AdTypeKey,
    private val timer: AdRepositoryLifecycle,
    val clock: TimeProvider = DefaultTimeProvider(),
) {
    /** LAZY (preferred) and IDLE (fallback) may load, LAZY first; LOADING is in flight, WAITING has its ad in the cache. */
    enum class LoadPolicy { LAZY, IDLE, LOADING, WAITING }

    /** Declared in load order: failed entries only load again once the backoff has expired. */
    enum class Priority { HIGH, NO_FILL, FAILED }

    /**
     * Holds one placement's state. insertionTimeMinutes decides the order among entries that
     * otherwise tie in refill, with the earliest first. updatedAt starts equal to it, and every
     * update stamps it again.
     */
    data class CacheEntry(
        val providerId: String,
        val policy: LoadPolicy,
        val priority: Priority,
        val capacity: Int,
        val ttlMinutes: Long?,
        val insertionTimeMinutes: Long,
        val updatedAt: Long = insertionTimeMinutes,
    ) {
        val id: String get() = providerId
    }

    /** Changed under the filler's semaphore; order comes from insertionTimeMinutes. */
    val entries = ConcurrentHashMap<String, CacheEntry>()

    /** A placement to seed; no ttl is configured for placements, so it stays null. */
    class Provider(val id: String, val capacity: Int, val ttl: Long?)

    class Providers(val preferred: List<Provider>, val fallback: List<Provider>)

    /** Eager placements are preferred, lazy ones the fallback; disabled ones are left out. RefreshCacheLambda seeds them once. */
    val providers = Providers(config.eagerPlacements.toProviders(), config.lazyPlacements.toProviders())

    val started = AtomicBoolean(false)

    /**
     * Marks the placements to load now as LOADING and returns them; an empty list when the cache
     * needs nothing, null when only backing-off entries could load (the caller then schedules a retry).
     */
    fun refill(): List<String>? {
        // In-flight loads count against both limits, because their ads are not yet in
        // cacheService.
        val loading = entries.values.count { it.policy == LoadPolicy.LOADING }
        // Takes the smaller of the shortfall below the target size and the free concurrency slots.
        // For example, size 3, 1 cached, 1 loading and maxSimultaneous 2 give min(1, 1) = 1.
        val missing = minOf(
            config.cacheConfiguration.size - cacheService.size() - loading,
            config.concurrency.maxSimultaneous - loading
        )
        // This also covers a cache already over its size, where the difference is negative.
        if (missing <= 0) return emptyList()
        // Orders by priority, then LAZY before IDLE, then oldest first, following the enum
        // declaration order; a HIGH IDLE entry therefore comes before a NO_FILL LAZY one.
        val candidates = entries.values.filter { it.policy == LoadPolicy.LAZY || it.policy == LoadPolicy.IDLE }
            .sortedWith(compareBy({ it.priority }, { it.policy }, { it.insertionTimeMinutes }))
        // While the timer has a nonzero expiry, only HIGH entries pass; NO_FILL entries wait as
        // well as FAILED ones. take caps the batch at missing.
        val ready = candidates.filter { it.priority == Priority.HIGH || timer.expiry == 0L }.take(missing)
        // When there are no candidates at all, ready is empty and an empty list comes back
        // instead.
        if (ready.isEmpty() && candidates.isNotEmpty()) return null
        // The entries are marked before returning, so a later refill neither picks them again nor
        // misses them in the loading count.
        ready.forEach { update(it.id) { entry -> entry.copy(policy = LoadPolicy.LOADING) } }
        return ready.map { it.id }
    }

    /**
     * policy <= IDLE relies on enum order and covers LAZY and IDLE. The delay is timer.expiry read
     * as milliseconds, returned only if some loadable entry is not HIGH.
     */
    fun nextRetryDelay(): TimeSpan? =
        if (entries.values.any { it.policy <= LoadPolicy.IDLE && it.priority != Priority.HIGH }) {
            TimeSpan.fromMillis(timer.expiry)
        } else null

    fun onLoadSuccess(id: String) {
        // A filled placement becomes HIGH again, so once its ad leaves the cache it can reload
        // without waiting out the backoff.
        update(id) { it.copy(policy = LoadPolicy.WAITING, priority = Priority.HIGH) }
        // A success clears the shared timer, which affects every entry and not only this one.
        timer.clear()
    }

    fun onLoadFailure(id: String, result: WaterfallResult) {
        // NoFill is kept apart from other failures. Both lose HIGH and so wait on the timer in
        // refill, and NO_FILL sorts ahead of FAILED.
        val priority = if (result is WaterfallResult.NoFill) Priority.NO_FILL else Priority.FAILED
        update(id) { it.copy(policy = LoadPolicy.IDLE, priority = priority) }
        // Every failure calls timer.load, so the backoff is shared by all placements of this
        // cache.
        timer.load()
    }

    /** The placement's ad left the cache, so it may load again. */
    fun resetState(id: String) {
        // Only a WAITING entry changes. An entry that is loading or idle keeps its state, and
        // priority is left as it is.
        update(id) { if (it.policy == LoadPolicy.WAITING) it.copy(policy = LoadPolicy.IDLE) else it }
    }

    /** A requested placement that is not configured is filled as a fallback. */
    fun onLoadRequested(id: String) {
        // putIfAbsent leaves an existing entry untouched, so requesting a known placement changes
        // nothing. A new entry starts IDLE with HIGH priority and can load at the next refill.
        entries.putIfAbsent(id, CacheEntry(id, LoadPolicy.IDLE, Priority.HIGH, config.cacheConfiguration.capacity, null, clock.now()))
    }

    /** A closed ad frees its placement with high priority; with the toggle on, failed entries are retried at once. */
    fun onLoadCancelled(id: String) {
        update(id) {
            when {
                it.policy == LoadPolicy.WAITING -> it.copy(policy = LoadPolicy.IDLE, priority = Priority.HIGH)
                // With the toggle on, a non-WAITING entry that is backing off becomes HIGH; a
                // FAILED IDLE entry then passes refill's filter immediately.
                XMediatorToggles.adRepositoryResetRetryOnClose && it.priority != Priority.HIGH ->
                    it.copy(priority = Priority.HIGH)
                else -> it
            }
        }
    }

    /**
     * An entry must be enabled both remotely and locally. Each gets the cache-wide capacity, since
     * placements carry none of their own.
     */
    private fun List<AdProviderEntry>.toProviders() = filter { it.enabledByMediator && it.enabledLocally }
        .map { Provider(it.placementId, config.cacheConfiguration.capacity, null) }

    private fun update(id: String, change: (CacheEntry) -> CacheEntry) {
        // An unknown id is ignored, so events for placements never added are dropped. The read and
        // the write are separate map calls, which is why changes must hold the semaphore.
        entries[id]?.let { entries[id] = change(it).copy(updatedAt = clock.now()) }
    }

    override fun toString(): String = "$cacheType $entries"
}
