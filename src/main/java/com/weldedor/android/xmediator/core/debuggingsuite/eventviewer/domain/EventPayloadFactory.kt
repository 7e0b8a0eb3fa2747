/*
 * Builds EventPayload values whose placement id and ad type are fixed per factory, so each call
 * supplies only the event-specific parts.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.initialization.InitializationContext
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class EventPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val sessionParamsRepository: InitializationContext
) {
    /**
     * Omitted arguments default to null. The sessionId field is filled from the context's appId,
     * which is read again on every call rather than captured at construction.
     */
    fun build(
        loadResult: InternalLoadResult? = null,
        showDetails: ShowDetails? = null,
        httpError: HttpError? = null
    ) = EventPayload(
        sessionId = sessionParamsRepository.appId,
        placementId = placementId,
        adType = adType,
        loadResult = loadResult,
        showDetails = showDetails,
        httpError = httpError
    )
}
