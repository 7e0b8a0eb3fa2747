package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.mediation.MediationLoader
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

/**
 * Builds an InitializationRequest from the adapter configuration's classname, name and params. It
 * returns either an AdapterLoadError or Unit once the mediator has initialized the adapter.
 */
internal class InitializeAdapterAction(
    private val mediator: MediationLoader,
    private val request: WaterfallAdapterConfiguration,
    private val activityContext: ActivityContext,
) {

    suspend operator fun invoke(): Either<AdapterLoadError, Unit> {
        val initializationRequest = InitializationRequest(
            className = request.classname,
            name = request.name,
            params = request.params
        )
        return mediator.initializeAdapter(
            initializationRequest,
            activityContext.application,
            activityContext.activity,
        )
    }

}
