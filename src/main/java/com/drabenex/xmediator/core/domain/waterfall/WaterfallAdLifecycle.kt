/*
 * Contract with two overloads that fetch a waterfall, one from a full request and one from session
 * data. Each returns either a request error or the waterfall.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallSessionData
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/** Source of waterfalls: the main request, and the follow-up request of a next phase. */
internal interface WaterfallAdLifecycle {
    suspend fun getWaterfall(request: WaterfallRequest): Either<WaterfallResult.RequestError, Waterfall>

    suspend fun getWaterfall(request: WaterfallSessionData): Either<WaterfallResult.RequestError, Waterfall>
}
