/*
 * Maps the latest-event-per-placement stream into ViewerEventUI rows for the list screen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class EventViewerViewModel(
    getLatestEvents: GetLatestEvents,
    private val eventMapper: ViewerEventMapper,
) {
    /**
     * Cold: the pipeline runs only while something collects it, inside the collector's scope, and
     * each collector gets its own run.
     */
    val events: Flow<List<ViewerEventUI>> = getLatestEvents.execute().map(eventMapper::toUI)

    /**
     * Nothing to release, because this class starts no coroutine of its own.
     */
    fun onCleared() = Unit
}
