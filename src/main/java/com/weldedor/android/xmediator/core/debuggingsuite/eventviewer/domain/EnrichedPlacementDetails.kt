/*
 * Holds PlacementDetails together with a placement name that may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

internal data class EnrichedPlacementDetails(
    val placementDetails: PlacementDetails,
    val placementName: String?
)
