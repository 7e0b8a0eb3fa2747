/*
 * Fans banner events out to every registered BannerAds.Listener. BannerWrapper calls the on*
 * methods with a placement id, and BannerAds adds and removes listeners.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.CopyOnWriteArraySet

/** Holds the public banner listeners and passes each event to all of them. */
class BannerEventNotifier {
    /**
     * A set, so adding the same listener twice keeps one entry. Iteration works on a snapshot, so
     * a listener that adds or removes listeners during a callback does not disturb the current
     * dispatch; the change applies from the next event.
     */
    private val listeners = CopyOnWriteArraySet<BannerAds.Listener>()

    fun addListener(listener: BannerAds.Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BannerAds.Listener) {
        listeners.remove(listener)
    }

    /**
     * Dispatch is synchronous on the caller's thread and follows the set's insertion order.
     */
    fun onLoaded(placementId: String, loadResult: LoadResult) = listeners.forEach { it.onLoaded(placementId, loadResult) }

    fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
        listeners.forEach { it.onFailedToLoad(placementId, loadError, loadResult) }

    fun onImpression(placementId: String, impressionData: ImpressionData) =
        listeners.forEach { it.onImpression(placementId, impressionData) }

    fun onClicked(placementId: String) = listeners.forEach { it.onClicked(placementId) }
}
