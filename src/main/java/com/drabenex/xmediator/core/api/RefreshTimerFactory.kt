/*
 * Abstracts creating a visibility timer from a coroutine context, task name, id and the flow of
 * view visibility states it receives.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.BannerVisibility
import com.drabenex.xmediator.core.domain.banner.VisibilityTimer
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext

internal interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<BannerVisibility>,
    ): VisibilityTimer
}
