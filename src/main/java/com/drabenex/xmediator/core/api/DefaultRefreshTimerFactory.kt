/*
 * Builds VisibilityTimers for banners whose visibility input is true only while the app is in the
 * foreground and the banner view is shown. The app-wide visibility flow is combined with the
 * view's own flow, so a change in either one updates the value. The context, task name and uuid
 * are passed through unchanged.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AppLifecycleState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerVisibility
import com.drabenex.xmediator.core.domain.banner.VisibilityTimer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

internal class DefaultRefreshTimerFactory(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState()
) : RefreshTimerFactory {

    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<BannerVisibility>
    ): VisibilityTimer {
        // combine emits once both flows have a value, and again on every change of either.
        val visibilityFlow = appVisibilityState.visibility.combine(
            viewVisibilityStateFlow
        ) { appLifecycleState: AppLifecycleState, viewVisibility: BannerVisibility ->
            return@combine (appLifecycleState == AppLifecycleState.Foreground)
                    && (viewVisibility == BannerVisibility.Shown)
        }
        return VisibilityTimer(
            coroutineContext,
            taskName,
            uuid,
            visibilityFlow
        )
    }
}
