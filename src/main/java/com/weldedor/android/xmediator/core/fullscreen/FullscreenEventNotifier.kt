/*
 * Fans each event out to a concurrent set of public listeners, with shorthands for the load and
 * show-failure events.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenListener
import java.util.concurrent.CopyOnWriteArraySet

/** Holds the public listeners of one fullscreen format and passes each event to all of them. */
class FullscreenEventNotifier<L : FullscreenListener> {
    /**
     * Copy-on-write iteration lets a listener add or remove listeners during notify without error.
     * Adding the same listener twice keeps a single copy.
     */
    private val listeners = CopyOnWriteArraySet<L>()

    fun addListener(listener: L) {
        listeners.add(listener)
    }

    fun removeListener(listener: L) {
        listeners.remove(listener)
    }

    fun notify(event: (L) -> Unit) = listeners.forEach(event)

    fun onLoaded(placementId: String, loadResult: LoadResult) = notify { it.onLoaded(placementId, loadResult) }

    fun onFailedToShow(placementId: String, error: ShowError) = notify { it.onFailedToShow(placementId, error) }
}
