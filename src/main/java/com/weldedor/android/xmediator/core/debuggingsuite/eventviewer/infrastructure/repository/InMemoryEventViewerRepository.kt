/*
 * Holds viewer events in a MutableStateFlow for the life of the process and exposes the list
 * read-only.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** Keeps the events of this process in memory, in the order they were saved. */
internal class InMemoryEventViewerRepository : EventViewerRepository {
    /**
     * Starts empty and is never persisted, so the events are lost when the process ends.
     */
    private val state = MutableStateFlow<List<ViewerEvent>>(emptyList())

    override val events: StateFlow<List<ViewerEvent>> = state

    /**
     * update retries its compare-and-set, so concurrent saves are both kept. Every save emits a
     * new list, but StateFlow conflates, so a slow collector may skip intermediate lists while
     * always receiving the latest one.
     */
    override fun saveEvent(event: ViewerEvent) = state.update { it + event }
}
