/*
 * Process-wide store of banners loaded during bidding, keyed by placement and backed by an
 * AdResultCache.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.android.gms.ads.AdView

/** A banner loaded while bidding, kept with the bid response it produced. */
internal data class CachedBannerAd(val adView: AdView, val response: BidderAdapterResponse)

/** Banners won in bidding, by placement, so a later bid can reuse the loaded view; a placement adapter consumes them. */
internal object BidCache {
    private val banners = AdResultCache<CachedBannerAd>()

    fun restoreFromCache(placement: String): CachedBannerAd? = banners.getResult(placement)

    fun storeInCache(placement: String, ad: CachedBannerAd) = banners.storeResult(ad, placement)

    /**
     * GoogleBannerPlacementAdapter calls this after its first successful load, so a second load of
     * the same placement fails as already used.
     */
    fun remove(placement: String) = banners.removeResult(placement)
}
