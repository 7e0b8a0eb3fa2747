/*
 * Resolves a banner's viewability configuration by trying keys from the most specific to the
 * broadest against an in-memory store, and writes whole configuration maps into that store. The
 * first key found wins, and a built-in default is returned when none match.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class BannerConfigRepository(
    private val memoryRepository: ViewabilityMemoryRepository = ViewabilityMemoryRepository
) {

    companion object {
        private fun describeConfigurations(configurations: Map<String, ViewabilityConfiguration>): String =
            "ViewabilityConfigurationService#updateConfigurations: $configurations"
    }

    /**
     * Order matters. For provider value "p", placement "x" and ad type value "banner", the keys
     * tried are "p.x", "default.x", "p", "default.banner" and "default". Keys that need a null
     * argument are skipped.
     */
    fun findBannerConfig(adType: AdType, provider: MediationKey?, placementId: String?): ViewabilityConfiguration {
        val value = adType.value
        val keyCandidates = mutableListOf<String>()
        if (provider != null && placementId != null) keyCandidates.add("${provider.value}.$placementId")
        if (placementId != null) keyCandidates.add("default.$placementId")
        if (provider != null) keyCandidates.add(provider.value)
        keyCandidates.add("default.$value")
        keyCandidates.add("default")
        for (key in keyCandidates) {
            val configuration = memoryRepository.find(key)
            if (configuration != null) return configuration
        }
        // This is reached only when the store holds none of the candidate keys.
        return ViewabilityConfiguration.DEFAULT
    }

    fun saveBannerConfigs(configurations: Map<String, ViewabilityConfiguration>) {
        // The message is passed as a lambda rather than as a built string.
        XMediatorLogger.debug(InitializationLogTags.tag) { describeConfigurations(configurations) }
        memoryRepository.save(configurations)
    }
}
