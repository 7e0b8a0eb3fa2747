/*
 * Seeds the repository's waterfall cache once and then fills the waterfall. Seeding happens only
 * while started is false: each preferred provider gets a LAZY entry and each fallback provider an
 * IDLE entry, all HIGH priority. fillWaterfall runs on every call.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

internal class RefreshCacheLambda(
    private val repository: AdRepository4,
) {

    suspend operator fun invoke() {
        repository
            .waterfall
            .refresh()

        repository.fillWaterfall()
    }

    private suspend fun AdCache.refresh() {
        // compareAndSet lets only one caller, even a concurrent one, seed the entries. Later calls
        // skip straight to filling.
        if (started.compareAndSet(false, true)) {
            // Entries are keyed by provider id, so a fallback with the same id as a preferred
            // provider overwrites it. The index offset orders entries within a list: with the
            // clock at 100, three providers get 100, 101 and 102.
            providers.preferred.forEachIndexed { index, provider ->
                entries[provider.id] = AdCache.CacheEntry(
                    providerId = provider.id,
                    policy = AdCache.LoadPolicy.LAZY,
                    priority = AdCache.Priority.HIGH,
                    capacity = provider.capacity,
                    ttlMinutes = provider.ttl,
                    insertionTimeMinutes = clock.now().toLong() + index // adding index to keep the order
                )
            }
            providers.fallback.forEachIndexed { index, provider ->
                entries[provider.id] = AdCache.CacheEntry(
                    providerId = provider.id,
                    policy = AdCache.LoadPolicy.IDLE,
                    priority = AdCache.Priority.HIGH,
                    capacity = provider.capacity,
                    ttlMinutes = provider.ttl,
                    insertionTimeMinutes = clock.now().toLong() + index // adding index to keep the order
                )
            }
        }
    }
}
