/*
 * Holds a ViewerEvent together with a placement name that may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

internal data class EnrichedViewerEvent(
    val event: ViewerEvent,
    val placementName: String?
)
