/*
 * Turns the repository's event stream into one row per placement, each holding that placement's
 * newest event and its name looked up from PlacementRepository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The most recent event of every placement, newest first. */
internal class GetLatestEvents(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    /**
     * Recomputed on every repository emission. Example: placement A has events at t=5 and t=9 and
     * B has one at t=7; the result is A(9) and then B(7). An empty event list gives an empty
     * result, and maxBy never sees an empty group.
     */
    fun execute(): Flow<List<EnrichedViewerEvent>> =
        eventViewerRepository.events.map { events ->
            events.groupBy { it.placementId }
                .map { (placementId, placementEvents) ->
                    EnrichedViewerEvent(placementEvents.maxBy { it.timestamp }, placementRepository.findById(placementId)?.name)
                }
                .sortedByDescending { it.event.timestamp }
        }
}
