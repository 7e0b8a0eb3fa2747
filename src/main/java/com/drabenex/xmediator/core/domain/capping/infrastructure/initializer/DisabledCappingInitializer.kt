/*
 * No-op initializer: it ignores the configuration, stores nothing, schedules nothing, and only
 * logs a debug note.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.initializer

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class DisabledCappingInitializer : com.drabenex.xmediator.core.domain.capping.domain.initializer.CappingInitializer {

    override suspend fun initialize(configuration: CappingConfig) {
        XMediatorLogger.debug { describeDisabled() }
    }

    companion object {
        private fun describeDisabled() = "Won't initialize capping service. Toggle is disabled."
    }
}
