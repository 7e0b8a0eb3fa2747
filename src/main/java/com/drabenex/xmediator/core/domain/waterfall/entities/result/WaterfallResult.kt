/*
 * Outcome of a waterfall request that did not yield a usable waterfall: an HTTP error, a disabled
 * app or placement, or no fill.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError

internal sealed class WaterfallResult {

    /**
     * Gives each case a short snake_case label; the when must name every sealed subclass, so a new
     * case needs a label here.
     */
    final override fun toString(): String {
        return when (this) {
            AppDisabled -> "app_disabled"
            is NoFill -> "no_fill"
            PlacementDisabled -> "placement_disabled"
            is RequestError -> "request_error"
        }
    }

    data class RequestError(val httpError: HttpError) : WaterfallResult()
    object AppDisabled : WaterfallResult()
    object PlacementDisabled : WaterfallResult()

    data class NoFill(val loadResult: InternalLoadResult) : WaterfallResult()
}
