/*
 * Carries only the outcomes an auto-loading ad reacts to. Clicks, impressions and rewards reach
 * the public listeners but never this interface.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/** Events of a wrapped ad that decide when an auto-loading ad loads again. */
internal interface AutoLoadingFullscreenListener {
    fun onLoaded(loadResult: LoadResult)
    fun onFailedToLoad()
    fun onFailedToShow(showError: ShowError)
    fun onDismissed()
    fun onExpired()
}
