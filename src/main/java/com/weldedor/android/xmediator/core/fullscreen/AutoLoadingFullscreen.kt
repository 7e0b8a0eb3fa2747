/*
 * Keeps one wrapper for a placement loaded and reloads it after dismissal, expiry and most show
 * failures. Failed loads are retried through the backoff scheduler. The wrapper gets this object
 * as its listener, so its callbacks drive the cycle. load() replaces the wrapper and clears the
 * old result. onFailedToLoad schedules retryLoad, which calls load again. onLoaded records the
 * result and resets the backoff. FullscreenAds reads isReady, ecpm and loadResult to choose what
 * to show.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.BackoffScheduler
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AutoLoadingFullscreen<T>(
    private val wrapperFactory: FullscreenWrapperFactory<T>,
    private val placementId: String,
    private val retry: BackoffScheduler,
) : AutoLoadingFullscreenListener {

    /**
     * Null until onLoaded fires for the current wrapper; each load() clears it again.
     */
    var loadResult: LoadResult? = null
        private set
    private var wrapper: FullscreenWrapper<T>? = null
    /**
     * eCPM of the first successful instance in the last result, or 0 before loading or when no
     * instance succeeded.
     */
    var ecpm: Float = 0.0f
        private set

    private fun logWillRetry() {
        XMediatorLogger.debug(Category.autoloadingAd) { "will retry".formatRetryLog() }
    }

    private fun logInfo(message: String) {
        XMediatorLogger.info(Category.autoloadingAd) { message.formatLog() }
    }

    private fun String.formatLog() = "$placementId $this"
    private fun String.formatRetryLog() = "$placementId $this"

    fun isReady(): Boolean {
        return wrapper?.isReady() ?: false
    }

    fun load() {
        logInfo(message = "started loading")
        // The old wrapper is destroyed before it is replaced, and ecpm and loadResult are reset,
        // so the previous load's values are never reported for the new wrapper.
        wrapper?.destroy()
        ecpm = 0.0f
        loadResult = null
        wrapper = wrapperFactory.create(placementId, this)
        wrapper?.load()
    }

    override fun onFailedToShow(showError: ShowError) {
        logInfo("failed to show: $showError")
        // When the toggle is off, every show error reloads. When it is on, only ShowFailed,
        // NoLongerAvailable and AlreadyUsed reload, and the current wrapper is kept for other
        // errors.
        if (!XMediatorToggles.simplifiedNoReadyCheckOnShow || showError is ShowError.ShowFailed || showError == ShowError.NoLongerAvailable || showError == ShowError.AlreadyUsed) {
            load()
            return
        }
        when (showError) {
            ShowError.NotRequested,
            ShowError.Loading,
            is ShowError.Capped -> Unit // do nothing
            else -> Unit // reloaded above
        }
    }

    override fun onFailedToLoad() {
        logInfo("failed to load")
        retry.scheduleNext { retryLoad() }
    }

    override fun onLoaded(loadResult: LoadResult) {
        logInfo("loaded. lid: ${loadResult.lifecycleId}, wid: ${loadResult.waterfallId}")
        // For example, instances [Failure, Success 1.5, Success 2.0] give 1.5, the first success,
        // not the highest.
        ecpm = loadResult.instances.filterIsInstance<InstanceResult.Success>().firstOrNull()?.ecpm ?: 0.0f
        this.loadResult = loadResult
        // Cancels any pending retry and sets the delay back to 0, so the next failure starts the
        // backoff afresh.
        retry.timer.stop()
        retry.currentDelay = 0
    }

    override fun onDismissed() {
        logInfo(message = "ad was dismissed")
        load()
    }

    override fun onExpired() {
        logInfo(message = "onExpired")
        load()
    }

    private fun retryLoad() {
        logWillRetry()
        load()
    }


    /**
     * Does nothing when load() has never been called.
     */
    fun show(activity: Activity, adSpace: String?) {
        wrapper?.show(activity, adSpace)
    }
}
