/*
 * Pauses and resumes registered ad buffers as the app moves between background and foreground. A
 * collector on the main dispatcher watches the visibility flow. A Background state hides every
 * buffer and cancels its job. Any other state shows each buffer again and reloads those that have
 * no running job but still hold a pending callback.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppLifecycleState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.utils.AdBuffer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AdBufferManager(
    appVisibility: AppVisibilityState,
    dispatchers: CoroutineDispatchers,
    val onBufferEvent: ((String) -> Unit)?
) {
    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so a buffer added while a visibility
     * change is being handled is only reached on the next change.
     */
    val buffers = CopyOnWriteArrayList<AdBuffer>()
    val scope = CoroutineScope(SupervisorJob() + dispatchers.background)

    init {
        CoroutineScope(SupervisorJob() + dispatchers.main).apply {
            appVisibility.visibility.onEach { appState ->
                when(appState) {
                    AppLifecycleState.Background -> {
                        buffers.forEach {
                            it.visible = false
                            it.job?.cancel()
                        }
                    }
                    else -> {
                        buffers.forEach {
                            it.visible = true
                            if(it.job?.isActive != true) {
                                it.pendingCallback?.let { pendingCallback ->
                                    it.load(it.argsRef.get(), pendingCallback)
                                }
                            }
                        }
                    }
                }
            }.launchIn(this)
        }
    }
}
