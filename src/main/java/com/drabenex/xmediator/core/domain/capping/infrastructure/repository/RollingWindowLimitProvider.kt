/*
 * Process-wide store of the capping configuration, written by saveConfiguration and read by other
 * capping code.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.repository

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig
import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingPeriod
import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingRule
import kotlin.time.Duration

/** Holds the capping rules and the longest rolling window the impression store keeps (its retention). */
object RollingWindowLimitProvider {
    @Volatile
    var rules: List<CappingRule> = emptyList()
        private set

    /**
     * A zero-length window until a configuration is saved.
     */
    @Volatile
    var limit = CappingPeriod.RollingWindow(Duration.ZERO)
        private set

    /**
     * Replaces both values together; rules is written before limit.
     */
    fun saveConfiguration(configuration: CappingConfig) {
        rules = configuration.rules
        // The window length comes from init.timestamp, a Duration, not from syncRate.
        limit = CappingPeriod.RollingWindow(configuration.init.timestamp)
    }
}
