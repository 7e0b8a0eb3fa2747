package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/**
 * Configuration class for AdRepository.
 *
 * @property adTypeConfigs Ad Filling configuration with all the required parameters.
 */
data class AdRepositoryConfig(
    val adTypeConfigs: List<AdFillRequest>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
    val config: GenericConfig?
) {
    /**
     * Flags read as switches for swapping between rewarded and interstitial; null config on the
     * parent means none were given.
     */
    data class GenericConfig(
        val swapRewarded: Boolean,
        val swapInterstitial: Boolean,
    )
}
