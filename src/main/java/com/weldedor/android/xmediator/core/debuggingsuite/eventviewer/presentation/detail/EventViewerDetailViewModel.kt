/*
 * Exposes the detail items of one placement and builds a share Intent from them. items maps
 * GetPlacementDetails through ViewerEventMapper and copies each list into currentItems as it
 * passes. onShareClicked turns currentItems into text and emits a chooser Intent on shareIntent
 * for the screen to launch.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.content.Intent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/** Detail items of one placement; sharing sends the current items as plain text. */
internal class EventViewerDetailViewModel(
    private val placementId: String,
    getPlacementDetails: GetPlacementDetails,
    private val eventMapper: ViewerEventMapper,
) {
    /**
     * Filled only while items is being collected, so a share before the first emission sends just
     * the placement line.
     */
    private var currentItems: List<EventDetailUI> = emptyList()
    /**
     * With one buffer slot, tryEmit never suspends. With no collector the intent is dropped, and a
     * second click while one intent waits is refused.
     */
    private val shareIntents = MutableSharedFlow<Intent>(extraBufferCapacity = 1)

    val items: Flow<List<EventDetailUI>> =
        getPlacementDetails.execute(placementId)
            .map { eventMapper.toDetails(it).eventItems }
            .onEach { currentItems = it }

    val shareIntent: Flow<Intent> = shareIntents

    fun onShareClicked() {
        // Each item is written with its toString(); for EventDetailHistoryUI that is the data
        // class's generated field listing.
        val text = "Placement $placementId\n" + currentItems.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // createChooser gets a null title, so the system supplies its default chooser heading.
        shareIntents.tryEmit(Intent.createChooser(send, null))
    }

    fun onCleared() = Unit
}
