/*
 * Records ad statistics per session and keeps the current session's durations updated while the
 * app is visible. Loads and configuration saves pass straight through to the two repositories,
 * while impressions and closes are tagged with whatever session the provider holds at call time.
 * start registers the current session, subscribes to session-init completions and to visibility
 * changes. Going to the foreground starts a scheduler whose ticks each launch a background
 * duration update; going to the background stops it and writes one last update.
 */
package com.drabenex.xmediator.core.domain.segmentation.session

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionConfigurationRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SessionStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.util.StatsUpdateScheduler
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * scope, dispatchers and the repositories are public so SessionInitObserver and startSegmentation
 * can launch work on the same scope and reach the same stores.
 */
class SegmentationService(
    val scope: CoroutineScope,
    val appVisibilityState: AppVisibilityState,
    val executorService: StatsUpdateScheduler,
    val sessionManager: SessionIdProvider,
    val segmentationSessionRepository: SessionStatsRepository,
    val segmentationSessionConfigurationRepository: SegmentationSessionConfigurationRepository,
    val dispatchers: CoroutineDispatchers,
) : SegmentationSessionReporter {

    override suspend fun loadSessionWindow(
        startTime: Long,
        endTime: Long,
    ): SessionStatsReport? {
        // A window query is answered by the repository's daily report for startTime to endTime;
        // the service adds no filtering of its own.
        return segmentationSessionRepository.getDailyReport(startTime, endTime)
    }

    override suspend fun loadSessions(): SessionStatsReport? {
        // All sessions together are summarised by the repository's lifetime report.
        return segmentationSessionRepository.getLifetimeReport()
    }

    override suspend fun saveConfiguration(config: SessionReportSnapshot) {
        logInfo { describeConfiguration(config) }
        segmentationSessionConfigurationRepository.saveConfiguration(config)
    }

    override suspend fun trackImpression(
        type: AdType,
        ecpm: Float,
    ) {
        logInfo { describeImpression(type, ecpm) }
        // The session is read at call time, so an impression tracked after a session change counts
        // toward the new session.
        segmentationSessionRepository.trackImpression(
            sessionInfo = sessionManager.session,
            adType = type,
            revenue = ecpm,
        )
    }

    override suspend fun trackClose(
        type: AdType,
        elapsed: Long,
    ) {
        logInfo { describeClose(type, elapsed) }
        segmentationSessionRepository.trackClose(
            sessionInfo = sessionManager.session,
            adType = type,
            timeToClose = elapsed,
        )
    }

    override suspend fun loadSessionById(
        id: String,
    ): SessionStatsReport? {
        return segmentationSessionRepository.getSessionReport(id)
    }

    /**
     * Reached from startSegmentation at start, from each session-init completion and from every
     * foreground event.
     */
    fun startSessionUpdater() {
        logDebug { describeUpdaterStart() }
        // Each scheduler tick triggers a session update.
        executorService
            .onUpdate = { milliseconds ->
                launchSessionUpdate(milliseconds)
            }
        // The tick handler is installed before scheduling so the first tick already has somewhere
        // to go. The interval comes from stored configuration, read on the background dispatcher,
        // so scheduling happens after this method returns; with updateIntervalMs of 30000, ticks
        // arrive every 30 seconds.
        scope.launch(dispatchers.background) {
            val config = segmentationSessionConfigurationRepository.loadConfiguration()
            val interval = config.updateIntervalMs
            executorService.scheduleAtFixedRate(interval, TimeUnit.MILLISECONDS)
        }
    }

    fun stopSessionUpdater() {
        logDebug { describeUpdaterStop() }
        executorService.onUpdate = null
        // Detaches the tick handler, then stops the scheduled job; a later startSessionUpdater
        // installs both again.
        executorService.stopUpdateJob()
    }

    private fun launchSessionUpdate(milliseconds: Long) {
        // Each tick gets its own background coroutine, so the repository write runs on the
        // background dispatcher and not in whatever context invokes onUpdate.
        scope.launch(dispatchers.background) { sessionUpdate() }
    }

    // Writes the current session's active and total durations to the store.
    private fun sessionUpdate() {
        segmentationSessionRepository.updateSession(sessionManager.session)
    }

    // Durations are only updated while the app is in the foreground; leaving it saves them once more.
    private fun visibilityChanged(visibility: AppVisibility) {
        when (visibility) {
            AppVisibility.Foreground -> startSessionUpdater()
            AppVisibility.Background -> {
                stopSessionUpdater()
                // Launched on the background dispatcher so the repository write does not run
                // inside the visibility collector.
                scope.launch(dispatchers.background) { sessionUpdate() }
            }
        }
    }

    override fun start() {
        logInfo { logServiceStarted() }
        // Registering the session and starting the updater happen asynchronously, so start returns
        // before either is done.
        scope.launch(dispatchers.background) { startSegmentation(this@SegmentationService) }
        // The observer repeats startSegmentation on each completion callback, so the session held
        // at that time is added and gets an updater too.
        sessionManager.sessionChangeObservers.add(SessionInitObserver(this))
        // The collector lives as long as scope does; each emitted visibility is passed to
        // visibilityChanged.
        appVisibilityState.visibility.onEach {
            visibilityChanged(it)
        }.launchIn(scope)
    }

    private companion object {
        private fun logServiceStarted() = "Segmentation service started"

        private fun describeConfiguration(config: SessionReportSnapshot) =
            "Saving configuration: $config"

        private fun describeImpression(type: AdType, ecpm: Float) =
            "Impression tracked: $type, $ecpm"

        private fun describeClose(type: AdType, elapsed: Long) =
            "Close tracked: $type, $elapsed"

        private fun describeUpdaterStart() = "Starting session updater"

        private fun describeUpdaterStop() = "Stopping session updater"
    }
}
