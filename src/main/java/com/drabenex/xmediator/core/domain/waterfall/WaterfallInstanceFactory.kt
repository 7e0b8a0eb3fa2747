/*
 * Each call builds an AdLifecycle with a fresh UUID, the shared time source and an attempt number
 * that rises separately for each placement. The counter lives inside the factory instance, so
 * attempt numbers start again only when a new factory or counter is built.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeSource
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UuidProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal class WaterfallInstanceFactory(
    private val uuidGenerator: UuidProvider = UuidGenerator(),
    private val timeProvider: TimeSource = SystemTimeProvider(),
    private val lifecycleCounter: LifecycleCounter = LifecycleCounter(),
) {
    fun nextInstance(placementId: String) = AdLifecycle(
        lifecycleId = uuidGenerator.generate(),
        attempt = lifecycleCounter.next(placementId),
        timeProvider = timeProvider
    )
}

internal typealias AdLifecycleFactory = WaterfallInstanceFactory

// Counts lifecycles per placement, starting at 1.
internal class LifecycleCounter {
    private val counters = ConcurrentHashMap<String, AtomicInteger>()

    /**
     * ConcurrentMap.getOrPut inserts atomically, so concurrent first calls for one placement share
     * a single AtomicInteger: the first call returns 1 and the second returns 2.
     */
    fun next(placementId: String): Int = counters.getOrPut(placementId) { AtomicInteger() }.incrementAndGet()
}
