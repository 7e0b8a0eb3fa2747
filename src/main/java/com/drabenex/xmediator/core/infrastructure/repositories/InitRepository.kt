/*
 * Holds the process-wide initialization state in a singleton that serves as the
 * InitializationContext. This state covers the current session provider, timeouts, retry backoffs,
 * adapters, ad provider config and event tracking config. Each field is a mutable property with a
 * starting value, and the context getters read these properties directly, so callers see whatever
 * was last assigned. getTracking chooses an event filter for each ad type from the tracking
 * config's sampling lists and a native-ads toggle.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.drabenex.xmediator.core.domain.core.Backoff
import com.drabenex.xmediator.core.domain.initialization.InitializationContext
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.initialization.entities.AbTest
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.tracking.AdTracking
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.EventsConfig
import com.drabenex.xmediator.core.domain.tracking.FallbackTracking
import com.drabenex.xmediator.core.domain.tracking.RejectAllEventFilter
import com.drabenex.xmediator.core.domain.tracking.WhitelistEventFilter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

@Suppress("ObjectPropertyName")
internal object InitRepository : InitializationContext {
    @JvmField
    val instance: InitRepository = this
    var currentInit: SessionIdProvider? = null
    var pendingTracks: List<AbTest>? = null
    var adCache: InstanceCachingConfig? = null

    /**
     * Stays empty until something assigns it.
     */
    internal var defaultSdkKey: String = ""
    /**
     * Starting values that getInitParams returns until initialization replaces them.
     */
    internal var timeoutConfig = InitParams(5000, 5000, 10000)
    var cacheTtl = StatsParams(24, 168)
    var adapters: List<AdapterConfig> = emptyList()

    /**
     * The two backoffs differ only in their first argument, 5000 against 2000.
     */
    var defaultRetryPolicy = Backoff.BackoffConfiguration(5000, 2f, 120000)
    var fallbackRetryPolicy = Backoff.BackoffConfiguration(2000, 2f, 120000)

    var initSettings = InitSettings()
    internal var adRepositoryData = AdRepositoryConfig(emptyList(), null, null, null)

    /**
     * The starting config has null sampling, so until it is replaced getTracking returns
     * FallbackTracking for every ad type except disabled native ads.
     */
    internal var trackingConfig: EventsConfig =
        EventsConfig(null, BatchNotifierConfiguration(emptyList(), 1, 5000L, false))

    override fun getSettings(): InitSettings = initSettings

    override fun getAdProviders(): AdRepositoryConfig = adRepositoryData

    /**
     * The current session's id, as sent with init (events, purchases and logs carry it as session_id);
     * empty before a start.
     */
    override fun getAppId(): String = currentInit?.session?.id.orEmpty()

    override fun getInitParams(): InitParams = timeoutConfig

    fun getTracking(adType: AdType): AdTracking {
        // While native ads are toggled off, every native event is rejected and sampling is never
        // consulted.
        if(adType == AdType.NATIVE && !XMediatorToggles.isNativeAdsEnabled) return RejectAllEventFilter()
        // The result is null when there is no sampling at all or when this ad type's list is null.
        // Either case ends in FallbackTracking.
        val allowedTracks = trackingConfig.sampling?.let { sampling ->
            when (adType) {
                AdType.APP_OPEN -> sampling.appOpen
                AdType.BANNER -> sampling.banner
                AdType.INTERSTITIAL -> sampling.interstitial
                AdType.NATIVE -> sampling.nativeAds
                AdType.REWARDED -> sampling.rewarded
            }
        }
        // A non-null list, even an empty one, becomes a whitelist of exactly those tracks.
        return if (allowedTracks != null) { WhitelistEventFilter(allowedTracks) } else { FallbackTracking() }
    }
}
