/*
 * Applies a capping configuration received at init.
 */
package com.drabenex.xmediator.core.domain.capping.domain.initializer

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig

/**
 * Suspending call in continuation-passing form. It may return a suspension marker instead of
 * completing at once.
 */
internal interface CappingInitializer {
    /**
     * Suspending, so callers must invoke it from a coroutine.
     */
    suspend fun initialize(configuration: CappingConfig)
}
