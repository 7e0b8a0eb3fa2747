/*
 * Remembers the credentials of the last successful start and compares later requests against them.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Mintegral starts once per process: later params must carry the same app credentials. */
internal class SingleInit {

    /**
     * Null until wasInitializedWith is called. Only appId and appKey are ever compared.
     */
    private var lastInitParams: MintegralInitParams? = null

    fun wasInitializedWith(params: MintegralInitParams) {
        lastInitParams = params
    }

    fun isInitializedFor(params: MintegralInitParams): Either<AdapterLoadError, Boolean> {
        // Example: nothing recorded gives false, and the same appId and appKey give true. A
        // different appKey gives ReInitialization. Consent differences are ignored.
        return if (lastInitParams == null) {
            success(false)
        } else if (
            lastInitParams?.appId == params.appId &&
            lastInitParams?.appKey == params.appKey
        ) {
            success(true)
        } else {
            error(AdapterLoadError.ReInitialization)
        }
    }
}
