/*
 * Holds the latest configuration map. save replaces it whole rather than merging, and find returns
 * null for any key that the last save lacked.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration

/** Banner viewability configurations of the last init response, by key ("default", "<provider>.<placement>", ...). */
internal object ViewabilityMemoryRepository {
    @Volatile
    private var configurations: Map<String, ViewabilityConfiguration> = emptyMap()

    fun find(key: String): ViewabilityConfiguration? = configurations[key]

    fun save(configurations: Map<String, ViewabilityConfiguration>) {
        this.configurations = configurations
    }
}
