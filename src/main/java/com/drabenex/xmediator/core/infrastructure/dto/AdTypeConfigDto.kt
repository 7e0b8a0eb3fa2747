package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdProviderEntry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.ConcurrencyConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryConfig
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing JSON key leaves the counts at 0 and the lists and
 * retry at null.
 */
data class AdTypeConfigDto(
    @SerializedName("min") private var minCache: Int = 0,
    @SerializedName("max") private var maxCache: Int = 0,
    @SerializedName("eager_placements") private var eagerPlacements: List<PlacementDto>? = null,
    @SerializedName("lazy_placements") private var lazyPlacements: List<PlacementDto>? = null,
    @SerializedName("parallelism") private var parallelism: Int = 0,
    @SerializedName("retry") private var retry: RetryDto? = null,
) {

    /**
     * A null placement list becomes an empty list. For each placement, enabledLocally prefers the
     * override, then enabled, then false: enabled=true with override=false gives enabledByMediator
     * true but enabledLocally false.
     */
    fun toDomain(adCacheType: AdTypeKey): AdFillRequest {
        return AdFillRequest(
            eagerPlacements = eagerPlacements?.map {
                AdProviderEntry(
                    placementId = it.name(),
                    enabledByMediator = it.enabled() ?: false,
                    enabledLocally = it.enabledOverride() ?: it.enabled() ?: false,
                )
            } ?: emptyList(),
            lazyPlacements = lazyPlacements?.map {
                AdProviderEntry(
                    placementId = it.name(),
                    enabledByMediator = it.enabled() ?: false,
                    enabledLocally = it.enabledOverride() ?: it.enabled() ?: false,
                )
            } ?: emptyList(),
            cacheConfiguration = CacheConfiguration(minCache, maxCache),
            concurrency = ConcurrencyConfiguration(parallelism),
            // Default retry policy when the server sends none
            retryConfig = retry?.toDomain() ?: RetryConfig(
                baseDelayMillis = 3000L,
                maxExponent = 4,
                multiplier = 2,
            ),
            adCacheType = adCacheType,
        )
    }

    /**
     * The nested placement and retry DTOs are printed with their own toString output.
     */
    override fun toString(): String =
        "AdTypeConfigDTO(minCache=$minCache, maxCache=$maxCache, eagerPlacements=$eagerPlacements, " +
            "lazyPlacements=$lazyPlacements, parallelism=$parallelism, retryDTO=$retry)"
}
