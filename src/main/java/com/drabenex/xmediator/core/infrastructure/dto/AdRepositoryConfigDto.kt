/*
 * Turns the ad repository part of the init response into AdRepositoryConfig. Each ad type entry is
 * matched by its string key, and the cache report and generic config are converted only when
 * present. Parallelism passes through and may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReportConfig
import com.google.gson.annotations.SerializedName

/** Ad repository settings of the init response; ad types are keyed by AdTypeKey's compact names ("itt", "ban-phone", ...). */
class AdRepositoryConfigDto(
    @SerializedName("ad_types") private val adTypes: Map<String, AdTypeConfigDto>?,
    @SerializedName("parallelism") private val parallelism: Int?,
    @SerializedName("cache_report") private val cacheReport: CacheReportConfigDto?,
    @SerializedName("config") private val config: AdRepoGenericConfigDto?,
) {
    class CacheReportConfigDto(
        @SerializedName("names") private val names: List<String>?,
        @SerializedName("phases") private val phases: List<String>?,
        @SerializedName("per_entry_limit") private val perEntryLimit: Int?,
        @SerializedName("total_limit") private val totalLimit: Int?,
    ) {
        /**
         * names stays nullable while a missing phases list becomes empty, so the two absences
         * reach CacheReportConfig differently.
         */
        fun toDomain() = CacheReportConfig(names, phases.orEmpty(), perEntryLimit, totalLimit)
    }

    /** Unknown ad type keys are skipped. */
    fun toDomain() = AdRepositoryConfig(
        adTypeConfigs = adTypes.orEmpty().mapNotNull { (key, dto) ->
            adTypeKeys.firstOrNull { it.toString() == key }?.let(dto::toDomain)
        },
        parallelism = parallelism,
        cacheReportConfig = cacheReport?.toDomain(),
        config = config?.toDomain(),
    )

    private companion object {
        val adTypeKeys = with(AdTypeKey) {
            listOf(appOpen, interstitial, rewarded, mrec, phone, tablet, compactNative, standardNative)
        }
    }
}
