/*
 * Maps the JSON settings response into the domain Settings and fills in defaults where optional
 * sections are absent.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.settings.Settings
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

internal data class SettingsResponseDto(
    @SerializedName("toggles") var toggles: Set<String>,
    @SerializedName("loggers") var loggersConfiguration: LoggingConfigDto? = null,
    @SerializedName("ssc") var segmentationSessionConfiguration: StatsConfigDto? = null,
    @SerializedName("placements") var placements: Set<String>? = null,
) {

    /**
     * A missing loggers section yields LoggersConfiguration.disabled, an absent segmentation
     * config or placement list stays null in Settings, and toggles pass through as received.
     */
    fun toDomain(): Settings {
        return Settings(
            toggles = toggles,
            loggingConfiguration = loggersConfiguration?.toConfiguration() ?: LoggersConfiguration.disabled,
            segmentationSessionConfiguration = segmentationSessionConfiguration?.toDomain(),
            placementIds = placements
        )
    }
}
