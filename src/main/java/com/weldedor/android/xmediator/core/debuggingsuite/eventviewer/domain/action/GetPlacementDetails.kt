/*
 * Builds the detail view of one placement from the repository's event stream. Its events are split
 * by lifecycleId into PlacementDetails, each ordered newest first, the lifecycles are sorted by
 * their newest event, and every item is wrapped with the placement name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The events of one placement grouped by ad lifecycle, the most recently active lifecycle first. */
internal class GetPlacementDetails(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    /**
     * Recomputed from the whole event list on every repository emission, and the name is looked up
     * once per emission.
     */
    fun execute(placementId: String): Flow<List<EnrichedPlacementDetails>> =
        eventViewerRepository.events.map { events ->
            val placementName = placementRepository.findById(placementId)?.name
            // Events of other placements are dropped before grouping, so lifecycle ids only need
            // to be distinct within this placement.
            events.filter { it.placementId == placementId }
                .groupBy { it.lifecycleId }
                .values
                .map { lifecycleEvents ->
                    val newestFirst = lifecycleEvents.sortedByDescending { it.timestamp }
                    // The scan runs newest first, so the mediation and network names come from the
                    // most recent event whose load result yields a success; both are null when
                    // none does.
                    val firstSuccess = newestFirst.firstNotNullOfOrNull { it.loadResult?.findFirstSuccess() }
                    // uuid and lifecycleId come from the group's newest event; newestFirst is
                    // never empty because groupBy only creates non-empty groups.
                    PlacementDetails(
                        uuid = newestFirst.first().uuid,
                        lifecycleId = newestFirst.first().lifecycleId,
                        placementId = placementId,
                        events = newestFirst,
                        mediationName = firstSuccess?.mapping?.mediation,
                        adNetworkName = firstSuccess?.resolvedNetwork(),
                    )
                }
                .sortedByDescending { it.mostRecentEvent.timestamp }
                .map { EnrichedPlacementDetails(it, placementName) }
        }
}
