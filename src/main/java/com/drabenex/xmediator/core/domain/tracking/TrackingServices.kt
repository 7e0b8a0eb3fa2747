package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionTracker
import com.drabenex.xmediator.core.domain.segmentation.session.SegmentationSessionReporter
import kotlinx.coroutines.CoroutineScope

/**
 * Groups the trackers and the coroutine scope so tracking lambdas take one dependency instead of
 * four.
 */
internal class TrackingServices(
    val segmentationSessionService: SegmentationSessionReporter,
    val globalStatsService: SessionTracker,
    val scope: CoroutineScope,
    val impressionEventService: ImpressionTracker,
)
