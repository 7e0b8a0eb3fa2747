/*
 * Builds behavioral stats reports once per instance: generateReports reads the configured
 * timeframes, runs one ReportWindowTask per timeframe that fills a shared map keyed by window
 * length, then caches the result as BehavioralStats. getGeneratedReports returns that cache, so
 * callers see null until generateReports has finished.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseEventReporter
import com.drabenex.xmediator.core.domain.segmentation.session.SegmentationSessionReporter
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionConfigurationRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.coroutineScope

internal class SegmentationStatsReporter(
    val segmentationSessionReporter: SegmentationSessionReporter,
    val purchaseEventReporter: PurchaseEventReporter,
    val segmentationSessionConfigurationRepository: SegmentationSessionConfigurationRepository,
    val dispatchers: CoroutineDispatchers,
    val timeProvider: TimeProvider,
    val sessionManager: SessionIdProvider,
) : BehavioralStatsService {
    /**
     * Stays null until a generation pass finishes; a pass that throws leaves it null, so the next
     * call starts over.
     */
    private var generatedReports: BehavioralStats? = null

    override fun getGeneratedReports() = generatedReports

    override suspend fun generateReports() {
        XMediatorLogger.info(StatsLogTags.category) { generatingReportsMessage() }

        // Once the cache is set, later calls do nothing, even if the configuration has changed
        // since.
        if (generatedReports != null) {
            XMediatorLogger.debug(StatsLogTags.category) { alreadyGeneratedMessage() }
            return
        }

        // Read once so every window ends at the same instant.
        val now = timeProvider.now()
        val reports = mutableMapOf<Long, BehavioralStats.TimeFrameStats>()

        // An empty timeframe list still stores an empty BehavioralStats, which blocks any later
        // pass.
        segmentationSessionConfigurationRepository.loadConfiguration().timeframes.forEach { duration ->
            val seconds = duration.toLong()
            val sessionStart = sessionManager.session.startDate
            // One report per configured window, covering the last `seconds` seconds
            coroutineScope {
                ReportWindowTask(
                    this@SegmentationStatsReporter,
                    reports,
                    seconds,
                    now - 1000L * seconds,
                    sessionStart,
                ).run()
            }
        }

        XMediatorLogger.debug(StatsLogTags.category) { reportsGeneratedMessage(reports) }
        generatedReports = BehavioralStats(reports)
    }

    private fun alreadyGeneratedMessage() = "Reports already generated"

    private fun generatingReportsMessage() = "Generating reports..."

    private fun reportsGeneratedMessage(reports: MutableMap<Long, BehavioralStats.TimeFrameStats>) =
        "Generated reports: $reports"
}
