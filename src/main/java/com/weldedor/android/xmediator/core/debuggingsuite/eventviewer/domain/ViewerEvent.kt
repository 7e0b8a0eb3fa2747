/*
 * Defines one recorded ad event for the event viewer, tying it to a session, a placement, a uuid
 * and a lifecycle. It can carry a load result or show details. The list rows read timestamp as
 * milliseconds, since they divide its age by 1000 to get seconds.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/** One ad event recorded for the event viewer. */
internal data class ViewerEvent(
    val timestamp: Long,
    val sessionId: String,
    val placementId: String,
    val uuid: String,
    val lifecycleId: String,
    val type: Type,
    val adType: AdType,
    val loadResult: InternalLoadResult?,
    val showDetails: ShowDetails?,
) {
    /**
     * Kinds of recorded event. The viewer groups by placementId or lifecycleId and orders by
     * timestamp, never by the order of these constants.
     */
    enum class Type {
        Created,
        Loading,
        StartedBuffering,
        AdReceivedFromBuffer,
        MatchedRequest,
        UnmatchedRequest,
        FailedRequest,
        Impression,
        ImpressionError,
        Clicked,
        EarnedReward,
        Closed,
        Destroyed,
    }
}
