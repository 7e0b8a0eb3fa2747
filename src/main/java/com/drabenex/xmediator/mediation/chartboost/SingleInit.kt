package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams

internal class SingleInit {

    /**
     * Nothing shown here assigns this, so it stays null and every check returns false.
     */
    private var lastInitParams: ChartboostInitParams? = null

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
