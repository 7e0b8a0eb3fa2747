/*
 * Keeps an auction-id index of banner adapters. registerForImpression fills it and unregister
 * empties it.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.concurrent.ConcurrentHashMap

/** Matches LevelPlay's global impressions to the banner adapter whose ad was loaded in that auction. */
internal object LevelPlayBannerHandler {
    private val adapters = ConcurrentHashMap<String, LevelPlayBannerAdapter>()

    fun registerForImpression(auctionId: String, adapter: LevelPlayBannerAdapter) {
        adapters[auctionId] = adapter
    }

    fun unregister(adapter: LevelPlayBannerAdapter) {
        // Removes every auction entry that points at this adapter, since one adapter may be
        // registered under several auction ids.
        adapters.values.removeAll { it == adapter }
    }

    fun onImpression(impressionData: LevelPlayImpressionData) {
        // Impressions with no auction id, or with no adapter registered for it, are dropped.
        impressionData.auctionId?.let { adapters[it] }?.onAdImpression(impressionData)
    }
}
