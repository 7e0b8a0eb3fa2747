/*
 * Holds everything the backend returns from initialization: partner networks, timeouts, retry and
 * caching policy, consent area, logging, viewability, capping, ad quality and circuit breaker
 * settings. Nullable sections are ones the backend can omit. mappings and viewability are keyed by
 * string, and remoteConfig holds raw values. The two derived properties only rename existing
 * fields: networks returns partners, and consentString returns the economic area's value or null
 * when none was sent.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.cache.CacheLimit
import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.Backoff
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot
import com.drabenex.xmediator.core.domain.tracking.EventsConfig
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerDto
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import kotlin.time.Duration

/** The backend's answer to the init request. */
data class InitConfiguration(
    val sessionId: String,
    val partners: List<AdapterConfig>,
    val initTimeout: Long,
    val auctionTimeout: Long,
    val stats: Stats,
    val retryLoadConfiguration: Backoff.BackoffConfiguration?,
    val economicArea: EconomicArea?,
    val remoteConfig: Map<String, Any>,
    val isTestDevice: Boolean,
    val sleepDuration: Long,
    val maxSessionBackgroundTime: Duration?,
    val abTests: List<AbTest>?,
    val adRepositoryConfig: AdRepositoryConfig?,
    val mappings: Map<String, InstanceInitializationInfo>,
    val instanceCachingConfig: CacheLimit?,
    val eventsConfig: EventsConfig?,
    val loggersConfiguration: LoggersConfiguration,
    val segmentationSessionConfiguration: SessionReportSnapshot?,
    val scope: String?,
    val viewability: Map<String, ViewabilityConfiguration>,
    val capping: CappingConfig?,
    val adQuality: AdQualityServiceConfiguration?,
    val circuitBreaker: CircuitBreakerDto?,
) {
    /** The debugging suite lists the enabled networks. */
    val networks: List<AdapterConfig> get() = partners

    /**
     * The one consent value the response carries: the economic area the backend places the user
     * in, as its string (e.g. "eea").
     */
    val consentString: String? get() = economicArea?.value
}

/**
 * Lets code refer to the same data under the name of the response it models.
 */
typealias InitializationResponse = InitConfiguration
