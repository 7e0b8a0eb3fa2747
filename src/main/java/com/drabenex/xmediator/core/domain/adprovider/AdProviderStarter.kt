/*
 * When invoked, logs a start message and passes the ad providers from the init context to the
 * repository initializer. Invoke suspends until initialize returns.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryInitializer
import com.drabenex.xmediator.core.domain.initialization.InitializationContext
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository

internal class AdProviderStarter(private val adRepositoryStarter: AdRepositoryInitializer) {

    /**
     * Read once at construction, so every invoke uses the context instance that existed then.
     */
    private val sessionParamsRepository: InitializationContext = InitRepository.instance

    suspend operator fun invoke() {
        AdProviderLogger.log("") { describeStart() }
        adRepositoryStarter.initialize(
            sessionParamsRepository.getAdProviders()
        )
    }

    companion object {
        private fun describeStart() =
            "Starting ad provider"
    }
}
