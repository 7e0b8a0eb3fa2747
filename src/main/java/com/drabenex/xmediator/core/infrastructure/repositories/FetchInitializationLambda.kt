/*
 * Fetches the initialization configuration from the API and applies its side effects before
 * returning it. Toggles from the response are installed only when the settings store reports no
 * custom toggles, so a custom source keeps priority. The response is then mapped to the domain,
 * and the prebid partner list is replaced with the names of the bidding partners. An exception
 * from the last fetch attempt, or from any later step, reaches the caller.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDto
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class FetchInitializationLambda(
    private val repository: InitializationRepository,
    private val entity: InitData
) {
    suspend operator fun invoke(): InitConfiguration {
        // With attempts = 2, the block runs once inside the retry loop. If that throws, it runs
        // once more after a 2000 ms pause, and a second failure is thrown out of invoke.
        val dto: InitResponseDto = repository.fetchWithRetry(
            attempts = 2,
            delayMillis = 2000L
        ) {
            repository.api.find(
                InitRequestDto.dto(entity)
            )
        }
        val toggles = dto.toggles
        val shouldUseInternalTogglesSource =
            !repository.settingsService.hasCustomToggles()
        if (shouldUseInternalTogglesSource) {
            XMediatorToggles.setInternalToggles(toggles)
            InitializationRepository.logToggles()
        }
        val config = dto.toDomain()
        // Only bidding adapters are registered as prebid partners
        repository.prebidPartnerRepository.setPartners(
            config.partners
                .filter { it.mode == AdapterMode.CLIENT_BIDDING || it.mode == AdapterMode.SERVER_BIDDING }
                .map { it.name }
        )
        return config
    }
}
