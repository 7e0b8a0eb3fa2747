/*
 * Adapts a held MAX rewarded ad to the core RewardedAdapter. Listeners, show and destroy all
 * delegate to holder.ad. Loading makes no request: it only reports the ad's current readiness,
 * with the holder's ecpm and ad space when a load result exists.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class ApplovinRewardedAdapter(params: RewardedParams) : RewardedAdapter() {
    private val holder: MaxCachedRewarded = params.rewarded

    override fun isReady(): Boolean = holder.ad.isReady()

    override var rewardListener: RewardListener?
        get() = holder.ad.rewardListener
        set(listener) {
            holder.ad.rewardListener = listener
        }

    override var showListener: AdapterShowListener?
        get() = holder.ad.showListener
        set(listener) {
            holder.ad.showListener = listener
        }

    override fun onDestroy() {
        holder.ad.destroy()
    }

    override fun onLoad() {
        // A ready ad with no loadResult still reports success, using a default AdapterLoadInfo. An
        // ad that is not ready fails with Unexpected.
        if (isReady()) {
            loadListener?.onLoaded(
                holder.loadResult?.let { result ->
                    AdapterLoadInfo(result.ecpm, result.adSpace)
                } ?: AdapterLoadInfo()
            )
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun onShowed(activity: Activity) {
        holder.ad.show(activity)
    }
}
