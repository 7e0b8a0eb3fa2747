package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class InitResponseDto(
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("partners") private val partners: List<PartnerDto>,
    @SerializedName("init_timeout") private val initTimeout: Long,
    @SerializedName("auction_timeout") private val auctionTimeout: Long,
    @SerializedName("stats") private val stats: StatsDto,
    @SerializedName("retry_load") private val retryLoadConfiguration: RetryLoadConfigurationDto?,
    @SerializedName("toggles") val toggles: Set<String>,
    @SerializedName("economic_area") private val economicArea: String?,
    @SerializedName("remote_config") private val remoteConfig: Map<String, Any>,
    @SerializedName("is_test_device") private val isTestDevice: Boolean,
    @SerializedName("sleep_duration") private val sleepDuration: Long?,
    @SerializedName("max_session_background_time") private val maxSessionBackgroundTime: Long?,
    @SerializedName("ab_tests") private val abTests: List<AbTestDto>?,
    @SerializedName("ar") private val adRepositoryConfig: AdRepositoryConfigDto?,
    @SerializedName("mappings") private val mappings: Map<String, AdNetworkDto>?,
    @SerializedName("sbic") private val instanceCachingConfig: InstanceCachingConfigDto?,
    @SerializedName("events_config") private val eventsConfig: EventsConfigDto?,
    @SerializedName("loggers") private val loggersConfiguration: LoggingConfigDto?,
    @SerializedName("ssc") private val segmentationSessionConfiguration: StatsConfigDto?,
    @SerializedName("scope") private val scope: String?,
    @SerializedName("viewability") private val viewability: Map<String, BannerConfigDto>?,
    @SerializedName("capping") private val cappingConfiguration: CappingConfigDto?,
    @SerializedName("ad_quality") private val adQualityConfiguration: PartnerDto?,
    @SerializedName("circuit_breaker") private val circuitBreaker: CircuitBreakerDto?,
) {

    // Defaults for absent sections differ: sleep_duration falls back to 10000, mappings and
    // viewability become empty maps, loggers fall back to LoggersConfiguration.disabled, and
    // abTests, capping and the other optional sections stay null. max_session_background_time is
    // read as milliseconds, so 30000 becomes a 30-second Duration. economic_area is wrapped in
    // EconomicArea only when present. The ad quality PartnerDto is converted with initTimeout
    // passed in, and circuitBreaker is handed over as the DTO itself, without conversion.
    fun toDomain(): InitConfiguration = InitConfiguration(
        sessionId = sessionId,
        partners = partners.map { it.toDomain() },
        initTimeout = initTimeout,
        auctionTimeout = auctionTimeout,
        stats = stats.toDomain(),
        retryLoadConfiguration = retryLoadConfiguration?.toDomain(),
        economicArea = economicArea?.let(::EconomicArea),
        remoteConfig = remoteConfig,
        isTestDevice = isTestDevice,
        sleepDuration = sleepDuration ?: 10000L,
        maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS),
        abTests = abTests?.map { it.toDomain() },
        adRepositoryConfig = adRepositoryConfig?.toDomain(),
        mappings = mappings?.mapValues { it.value.toDomain() } ?: emptyMap(),
        instanceCachingConfig = instanceCachingConfig?.toDomain(),
        eventsConfig = eventsConfig?.toDomain(),
        loggersConfiguration = loggersConfiguration?.toConfiguration() ?: LoggersConfiguration.disabled,
        segmentationSessionConfiguration = segmentationSessionConfiguration?.toDomain(),
        scope = scope,
        viewability = viewability?.mapValues { it.value.toDomain() } ?: emptyMap(),
        capping = cappingConfiguration?.toDomain(),
        adQuality = adQualityConfiguration?.toAdQuality(initTimeout),
        circuitBreaker = circuitBreaker,
    )

    // All 24 properties take part, toggles included. List properties such as partners compare in
    // order, while toggles compares as a set, so the order of its entries does not matter.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitResponseDto) return false

        if (sessionId != other.sessionId) return false
        if (partners != other.partners) return false
        if (initTimeout != other.initTimeout) return false
        if (auctionTimeout != other.auctionTimeout) return false
        if (stats != other.stats) return false
        if (retryLoadConfiguration != other.retryLoadConfiguration) return false
        if (toggles != other.toggles) return false
        if (economicArea != other.economicArea) return false
        if (remoteConfig != other.remoteConfig) return false
        if (isTestDevice != other.isTestDevice) return false
        if (sleepDuration != other.sleepDuration) return false
        // maxSessionBackgroundTime is compared as the raw millisecond Long, before any Duration
        // conversion.
        if (maxSessionBackgroundTime != other.maxSessionBackgroundTime) return false
        if (abTests != other.abTests) return false
        if (adRepositoryConfig != other.adRepositoryConfig) return false
        if (mappings != other.mappings) return false
        if (instanceCachingConfig != other.instanceCachingConfig) return false
        if (eventsConfig != other.eventsConfig) return false
        if (loggersConfiguration != other.loggersConfiguration) return false
        if (segmentationSessionConfiguration != other.segmentationSessionConfiguration) return false
        if (scope != other.scope) return false
        if (viewability != other.viewability) return false
        if (cappingConfiguration != other.cappingConfiguration) return false
        if (adQualityConfiguration != other.adQualityConfiguration) return false
        if (circuitBreaker != other.circuitBreaker) return false

        return true
    }

    // Combines the properties in the same order as equals, using the multiply-by-31 step and
    // letting Int overflow wrap, and a null optional adds 0. With two fields the result is 31 *
    // h(sessionId) + h(partners), and each further field repeats that step.
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + partners.hashCode()
        // Long.hashCode truncates (value xor value ushr 32) to an Int, so a 5000 timeout
        // contributes 5000.
        result = 31 * result + initTimeout.hashCode()
        result = 31 * result + auctionTimeout.hashCode()
        result = 31 * result + stats.hashCode()
        result = 31 * result + (retryLoadConfiguration?.hashCode() ?: 0)
        result = 31 * result + toggles.hashCode()
        result = 31 * result + (economicArea?.hashCode() ?: 0)
        result = 31 * result + remoteConfig.hashCode()
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = 31 * result + isTestDevice.hashCode()
        result = 31 * result + (sleepDuration?.hashCode() ?: 0)
        result = 31 * result + (maxSessionBackgroundTime?.hashCode() ?: 0)
        result = 31 * result + (abTests?.hashCode() ?: 0)
        result = 31 * result + (adRepositoryConfig?.hashCode() ?: 0)
        result = 31 * result + (mappings?.hashCode() ?: 0)
        result = 31 * result + (instanceCachingConfig?.hashCode() ?: 0)
        result = 31 * result + (eventsConfig?.hashCode() ?: 0)
        result = 31 * result + (loggersConfiguration?.hashCode() ?: 0)
        result = 31 * result + (segmentationSessionConfiguration?.hashCode() ?: 0)
        result = 31 * result + (scope?.hashCode() ?: 0)
        result = 31 * result + (viewability?.hashCode() ?: 0)
        result = 31 * result + (cappingConfiguration?.hashCode() ?: 0)
        result = 31 * result + (adQualityConfiguration?.hashCode() ?: 0)
        result = 31 * result + (circuitBreaker?.hashCode() ?: 0)
        return result
    }

    // Prints every property, including sessionId and the full remoteConfig map, and nested DTOs
    // are rendered by their own toString. retryLoadConfiguration appears under the label
    // retryLoadConfigurationDTO.
    override fun toString(): String = buildString {
        append("InitResponseDTO(")
        append("sessionId=")
        append(sessionId)
        append(", partners=")
        append(partners)
        append(", initTimeout=")
        append(initTimeout)
        append(", auctionTimeout=")
        append(auctionTimeout)
        append(", stats=")
        append(stats)
        append(", retryLoadConfigurationDTO=")
        append(retryLoadConfiguration)
        append(", toggles=")
        append(toggles)
        append(", economicArea=")
        append(economicArea)
        append(", remoteConfig=")
        append(remoteConfig)
        append(", isTestDevice=")
        append(isTestDevice)
        append(", sleepDuration=")
        append(sleepDuration)
        append(", maxSessionBackgroundTime=")
        append(maxSessionBackgroundTime)
        append(", abTests=")
        append(abTests)
        append(", adRepositoryConfig=")
        append(adRepositoryConfig)
        append(", mappings=")
        append(mappings)
        append(", instanceCachingConfig=")
        append(instanceCachingConfig)
        append(", eventsConfig=")
        append(eventsConfig)
        append(", loggersConfiguration=")
        append(loggersConfiguration)
        append(", segmentationSessionConfiguration=")
        append(segmentationSessionConfiguration)
        append(", scope=")
        append(scope)
        append(", viewability=")
        append(viewability)
        append(", cappingConfiguration=")
        append(cappingConfiguration)
        append(", adQualityConfiguration=")
        append(adQualityConfiguration)
        append(", circuitBreaker=")
        append(circuitBreaker)
        append(')')
    }
}
