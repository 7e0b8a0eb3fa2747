package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.app.Application
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Installs an [AdQualityService] at SDK initialization, only when AdQuality is enabled.
 * Reflectively instantiates the configured class name (no compile-time dependence on the
 * implementation), initializes it with the [Application] and the configuration, then registers it
 * into [AdQualityServiceProvider].
 *
 * A failed instantiation never aborts SDK init: it is logged and the service is not registered.
 */
class AdQualityServiceInitializer {

    suspend fun initialize(application: Application, configuration: AdQualityServiceConfiguration) {
        // With the toggle off nothing is instantiated or registered, and the provider keeps
        // whatever service it already had.
        if (!XMediatorToggles.isAdQualityEnabled) return

        val service = try {
            // Requires a public no-arg constructor; a missing class, a missing constructor or a
            // wrong type all throw here and land in the catch.
            Class.forName(configuration.className).getDeclaredConstructor().newInstance() as AdQualityService
        } catch (exception: Exception) {
            XMediatorLogger.info(tag = InitializationLogTags.tag) {
                "Failed to initialize AdQualityService: ${exception.message}"
            }
            // Returns without registering, so SDK initialization carries on without AdQuality.
            return
        }

        // The Either result is not inspected, so the service is registered even if its own
        // initialize reports a failure.
        service.initialize(application, configuration)
        AdQualityServiceProvider.service = service
        XMediatorLogger.info(tag = InitializationLogTags.tag) {
            "AdQualityService initialized: ${configuration.className}"
        }
    }
}
