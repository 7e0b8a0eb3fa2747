package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Creates a cache key for this instance using its origin lifecycle ID if available.
 *
 * @param currentLifecycleId The current lifecycle ID to use as fallback if origin doesn't provide one
 * @return A cache key for this instance
 */
internal fun WaterfallInstanceResolutionInfo.createCacheKey(currentLifecycleId: String): CacheKey {
    // An instance carried over from another waterfall keeps its origin lifecycle, so the same
    // adapter from different lifecycles gives distinct keys.
    val originLifecycleId = origin?.lifecycleId ?: currentLifecycleId
    return CacheKey(id = adapterConfiguration.id, lifecycleId = originLifecycleId)
}

/**
 * Determines whether this instance configuration refers to the same cached instance as [other].
 * Uses cache-aware comparison when instance caching is enabled.
 *
 * @param other The other instance information to compare against
 * @param lifecycleId The lifecycle ID to use for cache key creation
 */
internal fun WaterfallInstanceResolutionInfo.isSameCachedInstance(
    other: WaterfallInstanceResolutionInfo?,
    lifecycleId: String
): Boolean {
    // Only CacheKey.id is compared, so the lifecycle part of the key has no effect on this result.
    return if (XMediatorToggles.isInstanceCachingEnabled) {
        val cacheKey = this.createCacheKey(lifecycleId)
        // A null other yields null, which never equals a key id, so the result is false.
        val otherCacheKey = other?.createCacheKey(lifecycleId)?.id
        cacheKey.id == otherCacheKey
    } else {
        adapterConfiguration.id == other?.adapterConfiguration?.id
    }
}

/**
 * Determines whether this instance configuration matches a stored instance using cache-aware logic.
 *
 * @param instanceInformation The stored instance information to match against
 * @param lifecycleId The current lifecycle ID
 * @return True if this configuration matches the stored instance
 */
internal fun WaterfallInstanceResolutionInfo.matchesInstance(
    instanceInformation: InternalInstanceInformation,
    lifecycleId: String
): Boolean {
    return if (XMediatorToggles.isInstanceCachingEnabled) {
        val cacheKey = this.createCacheKey(lifecycleId)
        val originLifecycleId = instanceInformation.origin?.lifecycleId ?: lifecycleId
        // The stored side is compared by its instance id and its origin lifecycle ID.
        cacheKey.id == instanceInformation.id && cacheKey.lifecycleId == originLifecycleId
    } else {
        // With caching off, only adapter ids are compared and lifecycles are ignored.
        adapterConfiguration.id == instanceInformation.id
    }
}
