/*
 * Groups the session, stats and impression trackers with a coroutine scope. It offers two entry
 * points that record ad shows and closes. Each call launches one coroutine in that scope and
 * returns without waiting, so callers don't block on the writes. Inside each coroutine the steps
 * run in order.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionTracker
import com.drabenex.xmediator.core.domain.segmentation.session.SegmentationSessionReporter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TrackingServices(
    val segmentationSessionService: SegmentationSessionReporter,
    val globalStatsService: SessionTracker,
    val scope: CoroutineScope,
    val impressionEventService: ImpressionTracker,
) {
    // Records a shown ad in the session stats and the impression store, off the caller's thread.
    fun trackAdNetworkInfo(loadResult: InternalLoadResult, adSpace: String?) {
        // Revenue is the eCPM of the first successful entry, or 0 when no entry succeeded. For
        // example, with no success, 0f goes to all three trackers.
        val revenue = loadResult.findFirstSuccess()?.ecpm ?: 0f
        scope.launch {
            segmentationSessionService.trackImpression(loadResult.adType, revenue)
            globalStatsService.trackFirstEcpm(loadResult.adType, revenue)
            // Runs after the session and first-eCPM updates have finished.
            TrackImpressionLambda(this@TrackingServices, loadResult, revenue, adSpace)()
        }
    }

    // Records how long the ad with this impression id was on screen.
    fun trackClosed(impressionId: String, adType: AdType, displayDuration: Long) {
        scope.launch {
            // The session close is recorded before the impression event is saved.
            segmentationSessionService.trackClose(adType, displayDuration)
            impressionEventService.saveEvent(impressionId, displayDuration)
        }
    }
}
