/*
 * Provides the event stream the viewer actions read and the single write operation that appends to
 * it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

internal interface EventViewerRepository {
    /**
     * Each emission is the complete list, which the actions regroup from scratch.
     */
    val events: Flow<List<ViewerEvent>>
    fun saveEvent(event: ViewerEvent)
}
