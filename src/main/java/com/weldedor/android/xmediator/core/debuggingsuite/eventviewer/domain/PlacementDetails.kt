/*
 * Holds one ad lifecycle of a placement for the detail screen, with its events ordered newest
 * first as GetPlacementDetails builds them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

/** Events of one ad lifecycle of a placement, newest first; the names come from its first fill. */
internal data class PlacementDetails(
    val uuid: String?,
    val lifecycleId: String?,
    val placementId: String,
    val events: List<ViewerEvent>,
    val mediationName: String?,
    val adNetworkName: String?,
) {
    /**
     * Throws NoSuchElementException on an empty list; the groupBy in GetPlacementDetails never
     * produces an empty group.
     */
    val mostRecentEvent: ViewerEvent get() = events.first()
}
