/*
 * Keeps one native ad loading or loaded in the background and hands it to presentationHandler when
 * an autorefresh tick finds it ready. configureAutorefresh stops any earlier timer, can start a
 * timer driven by visibility, and begins loading a new NativeAd. loadAd retries failed loads
 * through the backoff scheduler, building a fresh ad each time. A timer tick sets autoloadPending,
 * and presentIfReady presents only when the current ad is ready; otherwise the flag stays set for
 * a later presentIfReady call. nativeAd and autoloadPending hold the state shared by these paths.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.DefaultRefreshTimerFactory
import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityTracker
import com.drabenex.xmediator.core.domain.banner.VisibilityTimer
import com.drabenex.xmediator.core.domain.core.BackoffScheduler
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class NativeEnvironment(
    private val nativeAdFactory: AdLoadRequest,
    private val refreshTimerFactory: DefaultRefreshTimerFactory,
    private val retryLoad : BackoffScheduler,
    val adTypeLogger: AdTypeLogger,
    private val autorefreshEnabled: Boolean,
) {

    private val uuidGenerator = UuidGenerator()
    private val coroutineDispatchers = CoroutineDispatchers()
    private val exceptionHandler = NativeExceptionHandler(nativeEnvironment = this)
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and uncaught exceptions
     * go to NativeExceptionHandler; all work launched here runs on the io dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.io + exceptionHandler)
    var presentationHandler: NativeAdPresenter? = null
    /**
     * Ad currently loading or waiting to be shown; each new load replaces it and presentation
     * resets it to null.
     */
    private var nativeAd : NativeAd? = null
    private var autorefreshBanner: VisibilityTimer? = null
    /**
     * True from a timer tick until an ad is actually presented, so a tick that finds the ad not
     * ready is kept.
     */
    private var autoloadPending: Boolean = false


    /**
     * Timer callback; moves onto the io scope because the timer is created on the main dispatcher.
     */
    private fun launchAutoload() {
        scope.launch {
            requestPresent()
        }
    }

    /**
     * Retry path for failed loads: a new NativeAd with a fresh UUID replaces nativeAd instead of
     * reloading the failed instance.
     */
    private fun createAndLoadAd() {
        val ad = NativeAd(
                uuid = UUID.randomUUID().toString(),
                placementId = nativeAdFactory.placementId,
                adTypeLogger = nativeAdFactory.adTypeLogger,
                adNotifierProvider = nativeAdFactory.adNotifierProvider,
                adProviderService = nativeAdFactory.adProviderService
            )
        nativeAd = ad
        scope.launch {
            loadAd(ad)
        }
    }

    /**
     * On success the backoff is reset (timer stopped, current delay back to 0), so a later failure
     * starts its backoff from zero again; on failure the next attempt is scheduled through
     * createAndLoadAd.
     */
    suspend fun loadAd(ad: NativeAd) {
        adTypeLogger.log(Level.DEBUG) { loadingAutorefreshMessage(ad) }
        when (val loadResult = ad.load()) {
            is Either.Success -> {
                adTypeLogger.log(Level.DEBUG) { autorefreshLoadSuccessMessage(ad) }
                retryLoad.timer.stop()
                retryLoad.currentDelay = 0
            }
            is Either.Error -> {
                adTypeLogger.log(Level.DEBUG) { loadAutorefreshFailureMessage(ad, loadResult) }
                retryLoad.scheduleNext { createAndLoadAd() }
            }
        }
    }


    private suspend fun requestPresent() {
        val currentAd = nativeAd
        adTypeLogger.log(Level.DEBUG) { autorefreshElapsedMessage(
            currentAd?.isReady ?: false)
        }
        // Set before checking, so an ad that is still loading can be presented by a later
        // presentIfReady call.
        autoloadPending = true
        presentIfReady()
    }

    suspend fun presentIfReady() {
        val currentAd = nativeAd
        // All three must hold. Example: a tick at 30 s while the load is still running leaves
        // autoloadPending true and presents nothing.
        if (autoloadPending && currentAd != null && currentAd.isReady) {
            adTypeLogger.log(Level.INFO) { refreshingMessage() }
            // Both are cleared before the presenter is called, so a second tick or call cannot
            // hand over the same ad twice.
            autoloadPending = false
            nativeAd = null
            presentationHandler?.shouldPresentAd(currentAd)
        }
    }

    /**
     * Every call starts loading a fresh ad and replaces the autorefresh timer reference. When
     * autorefresh is None, an ad is preloaded only if autorefreshEnabled.
     */
    fun configureAutorefresh(autorefreshTime: AutoRefreshTime, viewable: BannerVisibilityTracker) {
        adTypeLogger.log(Level.DEBUG) { autorefreshConfigMessage(autorefreshTime) }
        // Stops the previous timer so reconfiguring never leaves two timers calling
        // launchAutoload.
        autorefreshBanner?.stop()
        when (autorefreshTime) {
            AutoRefreshTime.None -> {
                autorefreshBanner = null

                if(autorefreshEnabled) {
                    adTypeLogger.log(Level.DEBUG) { autoloadMessage() }
                    val ad = NativeAd(
                        uuid = UUID.randomUUID().toString(),
                        placementId = nativeAdFactory.placementId,
                        adTypeLogger = nativeAdFactory.adTypeLogger,
                        adNotifierProvider = nativeAdFactory.adNotifierProvider,
                        adProviderService = nativeAdFactory.adProviderService
                    )
                    nativeAd = ad

                    scope.launch {
                        loadAd(ad)
                    }
                }
            }
            is AutoRefreshTime.Enabled -> {
                autorefreshBanner = refreshTimerFactory.create(
                    SupervisorJob() + coroutineDispatchers.main + exceptionHandler,
                    "Native-Autorefresh",
                    uuidGenerator.generate(),
                    viewable.beingShownFlow
                )
                // The callback is set before start so the first elapsed delay reaches
                // launchAutoload.
                autorefreshBanner?.callback = (this::launchAutoload)
                autorefreshBanner?.start(autorefreshTime.autoRefreshDelay)

                val ad = NativeAd(
                    UUID.randomUUID().toString(),
                    nativeAdFactory.placementId,
                    nativeAdFactory.adTypeLogger,
                    nativeAdFactory.adNotifierProvider,
                    nativeAdFactory.adProviderService
                )
                nativeAd = ad
                scope.launch {
                    loadAd(ad)
                }
            }
        }
    }

    companion object {
        private fun autoloadMessage() = "Autoload."

        private fun autorefreshLoadSuccessMessage(ad: NativeAd) =
            "Load autorefresh success { na_id: ${ad.uuid} }"

        private fun autorefreshElapsedMessage(isReady: Boolean) =
            "Autorefresh timer elapsed. { isReady: $isReady }"

        /**
         * The cast holds because this is called only from loadAd's Either.Error branch.
         */
        private fun loadAutorefreshFailureMessage(ad: NativeAd, loadResult: Either<*, *>): String {
            return "Load autorefresh failure. { na_id: ${ad.uuid}, error: ${(loadResult as Either.Error).error} }"
        }

        private fun loadingAutorefreshMessage(ad: NativeAd) =
            "Loading autorefresh. { na_id: ${ad.uuid} }"

        private fun refreshingMessage() = "Refreshing ad."

        private fun autorefreshConfigMessage(autorefreshTime: AutoRefreshTime) =
            "Configure autorefresh. { autorefreshTime: $autorefreshTime }"
    }
}
