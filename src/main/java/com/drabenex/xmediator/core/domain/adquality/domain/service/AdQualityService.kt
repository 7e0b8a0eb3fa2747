/*
 * Entry point of an AdQuality implementation: it is initialized with a configuration, then asked
 * for one monitor per loaded ad, and it reports its own version strings.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** AdQuality implementation installed at init by class name (see AdQualityServiceInitializer). */
interface AdQualityService {
    fun monitor(ad: AdQualityAdInfo): AdQualityAdMonitor

    /**
     * Failure comes back as an AdapterLoadError on the Error side of Either, and success carries
     * Unit.
     */
    suspend fun initialize(context: Context, configuration: AdQualityServiceConfiguration): Either<AdapterLoadError, Unit>

    val sdkVersion: String

    val adapterVersion: String
}
