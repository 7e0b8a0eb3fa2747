/*
 * Stands in as an AdQualityService that does no work: each member ignores its inputs and returns a
 * fixed result, so code written against the interface can call it without extra checks.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.entities.NoOpAdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * No-op [AdQualityService]: initializes successfully, returns an inert monitor and empty versions.
 */
class EmptyAdQualityService : AdQualityService {

    /**
     * The ad argument is not read, and each call builds a new NoOpAdQualityAdMonitor instead of
     * sharing one.
     */
    override fun monitor(ad: AdQualityAdInfo): AdQualityAdMonitor = NoOpAdQualityAdMonitor()

    /**
     * Neither context nor configuration is used, so initialization cannot produce an
     * AdapterLoadError here.
     */
    override suspend fun initialize(
        context: Context,
        configuration: AdQualityServiceConfiguration,
    ): Either<AdapterLoadError, Unit> = success(Unit)

    /**
     * Computed on each read and always the empty string, never null.
     */
    override val sdkVersion: String get() = ""

    override val adapterVersion: String get() = ""
}
