/*
 * Stores circuit breaker settings. isEnabled depends on getSettings alone, so implementations only
 * store and return the settings.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerDto

/** Circuit breaker settings from the last initialization; none stored means the breaker is off. */
interface CircuitBreakerSettingsProvider {
    fun isEnabled(): Boolean = getSettings() != null
    fun getSettings(): CircuitBreakerDto?
    suspend fun save(settings: CircuitBreakerDto?)
}
