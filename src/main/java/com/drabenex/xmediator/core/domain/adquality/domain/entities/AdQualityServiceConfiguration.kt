package com.drabenex.xmediator.core.domain.adquality.domain.entities

import kotlin.time.Duration

/**
 * Configuration fed to the AdQuality service's `initialize`. The Core only instantiates the service
 * by [className] and forwards the rest as is.
 */
class AdQualityServiceConfiguration(
    val className: String,
    val params: Map<String, Any?>,
    val initTimeout: Duration,
)
