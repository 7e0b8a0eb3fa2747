/*
 * Handles an ad close for one cache key: it logs the close, may reset the matching waterfall entry
 * so it is loaded again soon, and then always asks the repository to fill the waterfall.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.logInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class CloseAdLambda(
    private val repository: AdRepository4,
    private val cacheKey: String,
) {

    suspend operator fun invoke() {
            logInfo(repository.fillerTag) {
                "close ad ${cacheKey}"
            }

            // A waiting entry goes back to idle with high priority; with the toggle on,
            // an entry that got no fill or failed is retried with high priority.
            repository.waterfall.entries[cacheKey]?.let { existing ->
                when (existing.policy) {
                    AdCache.LoadPolicy.WAITING -> {
                        // The entry is replaced with a copy, stamped with the waterfall clock's
                        // current time, and stored under its own id.
                        repository.waterfall.entries[existing.id] = existing.copy(
                            policy = AdCache.LoadPolicy.IDLE,
                            priority = AdCache.Priority.HIGH,
                            updatedAt = repository.waterfall.clock.now()
                        )
                    }
                    else -> {
                        if (XMediatorToggles.adRepositoryResetRetryOnClose) {
                            val priority = existing.priority
                            // Entries with any other priority, and any non-waiting entry while the
                            // toggle is off, are left as they are.
                            if (priority == AdCache.Priority.NO_FILL || priority == AdCache.Priority.FAILED) {
                                repository.waterfall.entries[existing.id] = existing.copy(
                                    priority = AdCache.Priority.HIGH,
                                    updatedAt = repository.waterfall.clock.now()
                                )
                            }
                        }
                    }
                }
            }
            // Runs even when no entry exists for the cache key.
            repository.fillWaterfall()
    }
}
