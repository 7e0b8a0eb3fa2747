/*
 * Remembers the params Unity was last initialized with and answers whether a new request can reuse
 * that start.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Unity starts once per process: later params must name the same game. */
internal class SingleInit {

    private var lastInitParams: UnityInitParams? = null

    fun wasInitializedWith(params: UnityInitParams) {
        lastInitParams = params
    }

    /**
     * Returns false before any init, true when the game id matches, and ReInitialization when it
     * differs. For example, init with game A followed by a request for game B gives
     * ReInitialization.
     */
    fun isInitializedFor(params: UnityInitParams): Either<AdapterLoadError, Boolean> {
        return if (lastInitParams == null) {
            success(false)
        } else if (lastInitParams?.gameId == params.gameId) {
            success(true)
        } else {
            error(AdapterLoadError.ReInitialization)
        }
    }
}
