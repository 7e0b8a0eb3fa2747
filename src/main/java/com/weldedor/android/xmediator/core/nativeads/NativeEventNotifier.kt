/*
 * Fans native ad events out to every registered public NativeAds.Listener, adding the placement id
 * to each call. NativeWrapper instances produce the events, and app code adds and removes the
 * receivers.
 */
package com.weldedor.android.xmediator.core.nativeads

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.NativeAds
import java.util.concurrent.CopyOnWriteArraySet

/** Holds the public native listeners and passes each event to all of them. */
class NativeEventNotifier {
    /**
     * A copy-on-write set: adding an equal listener twice keeps one entry, and callbacks run in
     * insertion order. Each forEach walks a snapshot, so a listener removed during dispatch still
     * gets the current event.
     */
    private val listeners = CopyOnWriteArraySet<NativeAds.Listener>()

    fun addListener(listener: NativeAds.Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NativeAds.Listener) {
        listeners.remove(listener)
    }

    fun onLoaded(placementId: String, loadResult: LoadResult) = listeners.forEach { it.onLoaded(placementId, loadResult) }

    fun onImpression(placementId: String, impressionData: ImpressionData) =
        listeners.forEach { it.onImpression(placementId, impressionData) }

    fun onFailedToShow(placementId: String, showError: ShowError) = listeners.forEach { it.onFailedToShow(placementId, showError) }

    fun onClicked(placementId: String) = listeners.forEach { it.onClicked(placementId) }

    fun onShowed(placementId: String) = listeners.forEach { it.onShowed(placementId) }
}
