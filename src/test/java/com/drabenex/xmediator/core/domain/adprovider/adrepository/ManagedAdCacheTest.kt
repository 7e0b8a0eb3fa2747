/*
 * Tests how ManagedAdCache handles ad expiry. Two expiring ads are wrapped as WaterfallInstances
 * and added, and one is expired through the listener the cache installed on it. The test checks
 * the observer notification and what remains in the cache. After the other ad is popped, its later
 * expiry must not report it twice.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.cache.SkipListCache
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultConfig
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.time.Duration.Companion.milliseconds

@RunWith(RobolectricTestRunner::class)
class ManagedAdCacheTest {

    /** A network ad that can expire, as the adapters of networks with expiring ads are. */
    private class ExpiringAd : Loadable, Expirable {
        /**
         * Starts as null; after add it is non-null, so the cache installs it, and the test fires
         * it by hand as a network would.
         */
        override var loadListener: LoadableListener? = null
        override var expirationListener: AdapterExpirationListener? = null
        /**
         * No network work happens; only the listeners matter here.
         */
        override fun load() = Unit
        override fun destroy() = Unit
    }

    /**
     * Builds a cached result whose only outcome is a success with the given id and eCPM. The id
     * also serves as the result id, and the other fields hold fixed values.
     */
    private fun cached(id: String, ecpm: Float, ad: Loadable): WaterfallInstance {
        val success = InstanceOutcome.Success(
            InternalInstanceInformation(id, id, "C", MediationKey.X3M, false, ecpm, null, null, 0),
            10.milliseconds, null, null, ecpm, InstanceInitializationInfo(null, null)
        )
        val result = InternalLoadResult(id, "p", "w", listOf(success), AdLifecycle("l", 1, DefaultTimeProvider()), emptyMap(), emptyMap(),
            CustomProperties(), null, ResultConfig(AutoRefresh.Disabled, AutoRefreshTime.None, 50), null, AdType.INTERSTITIAL, WaterfallInfo(), null)
        return WaterfallInstance(result, ad, success)
    }

    @Test
    fun expiredAdLeavesTheCacheAndObserversAreTold() {
        // Keyed as an interstitial fullscreen cache, matching the AdType.INTERSTITIAL in each
        // cached result.
        val cache = ManagedAdCache(SkipListCache("itt"), 2, AdTypeKey.FullscreenKey(AdTypeKey.FullscreenType.InterstitialType))
        val removedIds = mutableListOf<String>()
        cache.addObserver(object : AdCacheService.AdCacheObserver {
            override fun onRemoved(removed: WaterfallInstance.Summary) { removedIds += removed.successResult.information.id }
        })
        val low = ExpiringAd()
        val high = ExpiringAd()
        // low has eCPM 1 and high has eCPM 5, so the ad that expires is the higher one, and the
        // lower one must stay cached.
        cache.add(cached("low", 1f, low))
        cache.add(cached("high", 5f, high))

        // No looper is pumped before the next assertion, so both the removal and the observer call
        // happen within onExpired.
        high.expirationListener!!.onExpired(AdapterExpirationInfo())
        assertEquals(listOf("high"), removedIds)
        // getAll lists only what is still cached.
        assertEquals(listOf("low"), cache.getAll().map { it.successResult.information.id })

        // Once popped, a later expiry of that ad changes nothing.
        assertEquals("low", cache.pop()!!.successResult.information.id)
        low.expirationListener!!.onExpired(AdapterExpirationInfo())
        // low appears once only, so its removal is not reported twice across the pop and its later
        // expiry.
        assertEquals(listOf("high", "low"), removedIds)
        // Both ads are gone: one expired and one popped.
        assertEquals(0, cache.size())
    }
}
