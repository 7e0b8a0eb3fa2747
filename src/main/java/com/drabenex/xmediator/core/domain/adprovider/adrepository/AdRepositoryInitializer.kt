/*
 * Fills the ad repositories from a startup configuration. Each ad type entry is routed to the
 * repository that AdRepositoryProvider returns for its key, and that repository is filled with the
 * entry's request. A Phone banner entry becomes two fills: one for the banner size resolved for
 * this call, and one for the other size with every placement made lazy. Native entries are skipped
 * unless the native toggle is on, and a null config only logs and returns.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.BannerSizeDetector
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdRepositoryInitializer(
    private val adRepositoryServiceFactory: AdRepositoryProvider,
    private val detectBannerSize: BannerSizeDetector,
) {

    suspend fun initialize(config: AdRepositoryConfig?) {
        if (config == null) {
            XMediatorLogger.info(Category.adRepository) { noConfigurationsMessage() }
            return
        }

        XMediatorLogger.info(Category.adRepository) { initializingMessage(config) }
        // The size is resolved once, before the loop, so every Phone banner entry in this call
        // uses the same forced or detected size.
        val bannerSize = if (XMediatorToggles.isAdRepositoryForceBannerSizePhoneEnabled) {
            Banner.Size.Phone
        } else {
            detectBannerSize.getSize()
        }
        config.adTypeConfigs.forEach { adTypeConfig ->
            when (val adType = adTypeConfig.adCacheType) {
                is AdTypeKey.BannerKey -> if (adType.size == Banner.Size.Phone) {
                    // Prepare Banner.Size according to detected device
                    loadPlacement(adTypeConfig, bannerSize)
                } else {
                    // Banner keys of any other size, such as Tablet, are filled exactly as
                    // configured, without the secondary-size expansion.
                    adRepositoryServiceFactory.getRepository(adType).fill(adTypeConfig)
                }

                is AdTypeKey.NativeKey -> if (XMediatorToggles.isNativeAdsEnabled) {
                    // Initialize the native only if the toggle is enabled
                    adRepositoryServiceFactory.getRepository(adType).fill(adTypeConfig)
                }

                else -> adRepositoryServiceFactory.getRepository(adType).fill(adTypeConfig)
            }
        }
    }

    /**
     * Example: with Tablet detected, eager [A] and lazy [B], the Tablet repository gets eager [A]
     * and lazy [B], and the Phone repository gets eager [] and lazy [B, A]. The main fill is
     * awaited before the secondary one starts.
     */
    private suspend fun loadPlacement(
        adTypeConfig: AdFillRequest,
        mainBannerSize: Banner.Size
    ) {
        // Load main banner placement
        adRepositoryServiceFactory.getRepository(AdTypeKey.BannerKey(mainBannerSize)).fill(adTypeConfig)

        // Load secondary placement as sleeping instances
        val secondaryBannerSize =
            if (mainBannerSize == Banner.Size.Tablet) Banner.Size.Phone else Banner.Size.Tablet
        // The copy keeps every other field of the request and only rewrites the placement lists,
        // appending the eager placements after the existing lazy ones.
        adRepositoryServiceFactory.getRepository(AdTypeKey.BannerKey(secondaryBannerSize)).fill(
            adTypeConfig.copy(
                eagerPlacements = emptyList(),
                lazyPlacements = adTypeConfig.lazyPlacements + adTypeConfig.eagerPlacements
            )
        )
    }

    private companion object {
        fun noConfigurationsMessage() = "No Ad Repository Configurations found."
        fun initializingMessage(config: AdRepositoryConfig) =
            "Initializing Ad Repository with configuration: $config"
    }
}
