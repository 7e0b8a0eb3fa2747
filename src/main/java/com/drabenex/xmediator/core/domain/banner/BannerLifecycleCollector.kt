/*
 * Turns two flows, the app lifecycle state and the banner's being-shown state, into one play/pause
 * signal and applies it to the banner through bannerVisibilityAction. combine emits again whenever
 * either source changes. Each raw value is logged, and distinctUntilChanged then stops repeats
 * before the action runs. For example, going from Background with Shown to Background with Hidden
 * gives false twice, which is logged twice but acted on once.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * banner.viewable must be non-null before collect is called, because it is read as soon as the
 * combine call is built; a null throws right away from collect and never reaches the catch below.
 */
class BannerLifecycleCollector(
    private val handler: BannerLifecycleHandler,
    private val banner: Banner,
) {

    // The banner should play only while the app is in foreground and the banner is shown.
    fun collect(scope: CoroutineScope) = combine(
        handler.appLifecycleState,
        banner.viewable!!.beingShownFlow,
    ) { appState, visibility ->
        appState == AppLifecycleState.Foreground && visibility == BannerVisibility.Shown
    }.onEach { shouldPlay ->
        XMediatorLogger.debug(BannerLog.TAG) { "Banner lifecycle handler - Received visibility change: $shouldPlay" }
    }
        .distinctUntilChanged()
        .onEach(bannerVisibilityAction(banner))
        .catch {
            // catch only sees upstream failures, including ones from the visibility action. After
            // it logs, the flow completes, so no later lifecycle or visibility change reaches the
            // banner.
            XMediatorLogger.error(BannerLog.TAG) { "Banner lifecycle handler error: $it" }
        }
        .launchIn(scope)
}
