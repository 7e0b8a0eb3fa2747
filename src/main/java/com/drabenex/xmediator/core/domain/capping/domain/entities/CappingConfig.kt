package com.drabenex.xmediator.core.domain.capping.domain.entities

import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus
import kotlin.time.Duration

/** Capping configuration from the init response: rules, snapshot rate and impression retention. */
data class CappingConfig(
    val rules: List<CappingRule>,
    val syncRate: Duration,
    val init: InitStatus,
)
