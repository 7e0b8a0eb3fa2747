package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams

internal class SingleInit {

    /**
     * Set by wasInitializedWith once the SDK has started; until then every check returns false.
     */
    private var lastInitParams: ChartboostInitParams? = null

    /** Records the params the SDK was started with. */
    fun wasInitializedWith(params: ChartboostInitParams) {
        lastInitParams = params
    }

    /**
     * Returns false when no params were recorded, true when appId and appSignature both match, and
     * a ReInitialization error for any different pair.
     */
    fun isInitializedFor(params: ChartboostInitParams): Either<AdapterLoadError, Boolean> {
        return if (lastInitParams == null) {
            success(false)
        } else if (
            lastInitParams?.appId == params.appId &&
            lastInitParams?.appSignature == params.appSignature
        ) {
            success(true)
        } else {
            error(AdapterLoadError.ReInitialization)
        }
    }
}
