// Stand-in for the Chartboost SDK (not its real code): only the members the adapters call.
package com.chartboost.sdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowEvent

/** cache() completes on the main thread; show() shows the cached banner and records its impression. */
class Banner(
    context: Context,
    val location: String,
    private val size: BannerSize,
    private val callback: BannerCallback,
    private val mediation: Mediation? = null,
) : View(context) {
    enum class BannerSize { STANDARD, MEDIUM, LEADERBOARD }

    private var cached = false
    private var attached = true

    fun cache() {
        Handler(Looper.getMainLooper()).post {
            if (!attached) return@post
            cached = true
            callback.onAdLoaded(CacheEvent(location), null)
        }
    }

    fun show() {
        if (!cached || !attached) return
        callback.onAdRequestedToShow(ShowEvent(location))
        callback.onAdShown(ShowEvent(location), null)
        callback.onImpressionRecorded(ImpressionEvent(location))
    }

    fun detach() {
        attached = false
        cached = false
    }
}
