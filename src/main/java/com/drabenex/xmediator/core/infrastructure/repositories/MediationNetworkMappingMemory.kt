/*
 * Process-wide holder of one read-only map. Writers replace it whole, and the volatile field makes
 * each replacement visible to other threads.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo

/** The instance-to-mediation mappings of the current run, kept in memory by MediationNetworkMappingService. */
internal object MediationNetworkMappingMemory {
    @Volatile
    var mappings: Map<String, InstanceInitializationInfo> = emptyMap()
}
