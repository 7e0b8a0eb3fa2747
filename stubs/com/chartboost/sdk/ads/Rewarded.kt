// Stand-in for the Chartboost SDK (not its real code): only the members the adapters call.
package com.chartboost.sdk.ads

import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowEvent

/** cache() completes on the main thread; show() shows the cached ad once, earns the reward, then dismisses it. */
class Rewarded(
    val location: String,
    private val callback: RewardedCallback,
    private val mediation: Mediation? = null,
) {
    private var cached = false

    fun cache() {
        // Every cache succeeds here with a null error, while Chartboost can fail it with a
        // CacheError such as NO_AD_FOUND.
        Handler(Looper.getMainLooper()).post {
            cached = true
            callback.onAdLoaded(CacheEvent(location), null)
        }
    }

    fun isCached(): Boolean = cached

    fun show() {
        if (!cached) return
        cached = false
        callback.onAdRequestedToShow(ShowEvent(location))
        callback.onAdShown(ShowEvent(location), null)
        callback.onImpressionRecorded(ImpressionEvent(location))
        callback.onRewardEarned(RewardEvent(location))
        callback.onAdDismiss(DismissEvent(location))
    }
}
