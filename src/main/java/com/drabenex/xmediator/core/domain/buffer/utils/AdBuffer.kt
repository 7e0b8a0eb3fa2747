/*
 * Delays retry callbacks and holds them while the app is hidden. Each repository gets an AdBuffer
 * from createRetryService, which registers it with one shared AdBufferManager.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.AdBufferManager
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs one pending callback after a delay. While not visible (app in background) the callback is
 * only kept; AdBufferManager starts it again with the same delay once the app is visible.
 */
internal class AdBuffer(private val scope: CoroutineScope) {
    @Volatile var visible = true
    @Volatile var job: Job? = null
    @Volatile var pendingCallback: (suspend () -> Unit)? = null
    /**
     * Holds the last delay given to load, so a kept callback can be started again with the same
     * delay.
     */
    val argsRef = AtomicReference(0L)

    fun load(delayMillis: Long, callback: suspend () -> Unit) {
        // Only one callback is pending at a time: a new load cancels the previous timer and
        // overwrites the kept callback.
        job?.cancel()
        argsRef.set(delayMillis)
        pendingCallback = callback
        // While hidden no job starts, so the delay only begins when the callback is restarted; for
        // example, load(5000) in background runs 5000 ms after the app returns.
        if (visible) {
            job = scope.launch {
                delay(delayMillis)
                // Cleared before the call, so a callback that calls load again keeps its new
                // pending callback, and a finished callback is not restarted.
                pendingCallback = null
                callback()
            }
        }
    }

    fun cancel() {
        pendingCallback = null
        job?.cancel()
    }
}

/** One manager for the process, so every repository's retries pause while the app is in background. */
private val adBufferManager by lazy { AdBufferManager(AppVisibilityState(), CoroutineDispatchers(), null) }

/**
 * Each buffer gets its own supervisor scope on the background dispatcher, so one failing callback
 * does not cancel later ones in the same buffer.
 */
internal fun createRetryService(dispatchers: CoroutineDispatchers, adCacheType: AdTypeKey): AdBuffer =
    AdBuffer(CoroutineScope(SupervisorJob() + dispatchers.background)).also { adBufferManager.buffers.add(it) }
