/*
 * Declares the per-placement callbacks of the fullscreen formats. onShowed, onFailedToShow,
 * onDismissed and onImpression have no default body, so every implementer must provide them, while
 * load and click events default to doing nothing.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/** Callbacks shared by the fullscreen formats; every event names the placement it belongs to. */
interface FullscreenListener {
    fun onLoaded(placementId: String, loadResult: LoadResult) {}
    /**
     * loadResult is nullable, so implementations must handle a failure that carries no result.
     */
    fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) {}
    fun onShowed(placementId: String)
    fun onFailedToShow(placementId: String, showError: ShowError)
    fun onDismissed(placementId: String)
    fun onClicked(placementId: String) {}
    fun onImpression(placementId: String, impressionData: ImpressionData)
}
