/*
 * Global holder of the current AdQuality service.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService

/** The installed AdQuality service adapters monitor their ads with; the no-op one until init installs another. */
object AdQualityServiceProvider {
    /**
     * Volatile, so a service installed on one thread is seen by adapters reading it on other
     * threads.
     */
    @Volatile
    var service: AdQualityService = EmptyAdQualityService()
}
