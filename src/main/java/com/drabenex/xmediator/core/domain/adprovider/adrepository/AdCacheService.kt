/*
 * Contract for a per-ad-type ranked ad cache: callers add instances, read summaries, pop the best
 * one and watch additions and removals.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

internal interface AdCacheService {

    /**
     * Both callbacks default to no-ops, so observers override only what they need.
     */
    interface AdCacheObserver {
        fun onRemoved(removed: WaterfallInstance.Summary) {}

        fun onAdded(added: WaterfallInstance.Summary) {}
    }

    fun size(): Int

    fun addObserver(observer: AdCacheObserver)

    fun removeObserver(observer: AdCacheObserver)

    fun add(cacheableAd: WaterfallInstance): Boolean

    fun getAll(): List<WaterfallInstance.Summary>

    fun peek(): WaterfallInstance.Summary?

    fun pop(): WaterfallInstance?
}
