/*
 * Builds an AutoLoadingFullscreen for a placement and gives it its own retry scheduler. The
 * scheduler uses InitRepository's fallback retry policy and a timer that runs on a new main-thread
 * coroutine scope.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.domain.core.BackoffScheduler
import com.drabenex.xmediator.core.domain.core.ResumableTimer
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class AutoLoadingAdFactory<T>(private val wrapperFactory: FullscreenWrapperFactory<T>) {
    fun create(placementId: String): AutoLoadingFullscreen<T> {
        // Each call makes a new scope, timer and scheduler, so placements never share retry delay
        // or timer state. The SupervisorJob keeps one failed child job from cancelling the scope.
        return AutoLoadingFullscreen(
            wrapperFactory = wrapperFactory,
            placementId = placementId,
            retry = BackoffScheduler(
                configuration = InitRepository.fallbackRetryPolicy,
                timer = ResumableTimer(
                    coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
                    taskName = "autoload-retry",
                    uuid = UUID.randomUUID().short()
                )
            )
        )
    }
}
