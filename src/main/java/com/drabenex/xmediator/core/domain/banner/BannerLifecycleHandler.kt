/*
 * Pauses and resumes a banner as the app moves between foreground and background, for as long as
 * the bind call runs.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import kotlinx.coroutines.coroutineScope

/** Binds a banner to the app lifecycle; runs until the calling coroutine is cancelled. */
class BannerLifecycleHandler(appVisibilityState: AppVisibilityState = AppVisibilityState()) {
    val appLifecycleState = appVisibilityState.visibility

    /**
     * coroutineScope ties the collector's coroutines to the caller, so cancelling the caller stops
     * them all, and bind returns only when they end.
     */
    suspend fun bind(banner: Banner) = coroutineScope {
        BannerLifecycleCollector(this@BannerLifecycleHandler, banner).collect(this)
    }
}

/**
 * true resumes the banner and false pauses it.
 */
internal fun bannerVisibilityAction(banner: Banner): suspend (Boolean) -> Unit = { shouldPlay ->
    if (shouldPlay) banner.resume() else banner.pause()
}

internal typealias RefreshTimer = VisibilityTimer
internal typealias RetryTimer = DelayedCallback
