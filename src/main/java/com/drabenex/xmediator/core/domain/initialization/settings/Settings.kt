package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration

/** Settings fetched before initialization. */
internal data class Settings(
    val toggles: Set<String>,
    val loggingConfiguration: LoggersConfiguration,
    val segmentationSessionConfiguration: SessionReportSnapshot?,
    val placementIds: Set<String>?
)
