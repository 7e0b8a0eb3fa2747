/*
 * Log tag used by capping rule parsing.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.domain.capping.infrastructure.engine.CappingLogMessages

/** Log tag of capping rule parsing. */
internal object CappingLogTags {
    /**
     * The same Category object as the engine's, so both log under one tag.
     */
    val TAG = CappingLogMessages.category
}
