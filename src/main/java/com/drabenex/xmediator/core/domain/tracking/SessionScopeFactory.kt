/*
 * Reads the size of the cached-ad repository for each listed ad type key and collects the counts
 * into the AdRepositoryReport of a SessionScope. Native keys are queried only when the native
 * toggle is on. Empty repositories are left out, so if nothing is cached the report holds an empty
 * map.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Builds a [SessionScope] holding the number of cached ads per ad type.
 */
internal class SessionScopeFactory(
    private val adCacheServiceFactory: AdCacheRegistry,
) {
    fun buildSessionScope(): SessionScope {
        val report = mutableMapOf<String, AdTypeCount>().apply {
            addAdTypeCount(AdTypeKey.interstitial)
            addAdTypeCount(AdTypeKey.rewarded)
            addAdTypeCount(AdTypeKey.phone)
            addAdTypeCount(AdTypeKey.tablet)
            addAdTypeCount(AdTypeKey.mrec)
            addAdTypeCount(AdTypeKey.appOpen)
            // When the toggle is off, native caches are not read at all.
            if (XMediatorToggles.isNativeAdsEnabled) {
                addAdTypeCount(AdTypeKey.compactNative)
                addAdTypeCount(AdTypeKey.standardNative)
            }
        }

        return SessionScope(
            AdRepositoryReport(report)
        )
    }

    /**
     * Written as an extension on the map being built, so each call puts straight into it.
     */
    private fun MutableMap<String, AdTypeCount>.addAdTypeCount(adTypeKey: AdTypeKey) =
        this.apply {
            adCacheServiceFactory
                .repositoryFor(adTypeKey)
                .size()
                .takeIf { it > 0 }
                ?.let { size ->
                    put(adTypeKey.toString(), AdTypeCount(size))
                }
    }
}
