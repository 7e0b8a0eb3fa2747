/*
 * Load callbacks with empty defaults, so an app overrides only the ones it needs.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

/** Load callbacks of an ad; the result tells what each waterfall instance did. */
interface LoadListener {
    fun onLoaded(loadResult: LoadResult) {}

    /**
     * loadResult is nullable, so handlers must check it before reading instances.
     */
    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}

    fun onPrebiddingFinished(result: PrebiddingResults) {}
}
