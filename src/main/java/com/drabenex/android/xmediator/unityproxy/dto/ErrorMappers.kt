/*
 * Converts the core's LoadError, ShowError and PrebidResult types into their DTO counterparts. The
 * `when` over the sealed error types lists every case, so a new core case stops compilation here
 * until it is mapped. Only ShowFailed also carries an adapter code and an error name; every other
 * case passes just its code and message.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.ShowError

/** Maps the core's errors and results to the codes of LoadErrorDto, ShowErrorDto and PrebidResultDto. */
internal fun LoadError.toErrorDto() = LoadErrorDto(
    when (this) {
        is LoadError.RequestFailed -> LoadErrorDto.RequestFailed
        LoadError.NoFill -> LoadErrorDto.NoFill
        LoadError.AlreadyUsed -> LoadErrorDto.AlreadyUsed
        LoadError.AppDisabled -> LoadErrorDto.AppDisabled
        LoadError.PlacementDisabled -> LoadErrorDto.PlacementDisabled
    },
    message
)

/**
 * Capped and ShowFailed are matched with `is` because they are classes; the remaining cases are
 * singletons matched by equality.
 */
internal fun ShowError.toDto() = when (this) {
    is ShowError.ShowFailed -> ShowErrorDto(ShowErrorDto.ShowFailed, message, adapterCode, errorName)
    is ShowError.Capped -> ShowErrorDto(ShowErrorDto.Capped, message)
    ShowError.NotRequested -> ShowErrorDto(ShowErrorDto.NotRequested, message)
    ShowError.Loading -> ShowErrorDto(ShowErrorDto.Loading, message)
    ShowError.AlreadyUsed -> ShowErrorDto(ShowErrorDto.AlreadyUsed, message)
    ShowError.NoLongerAvailable -> ShowErrorDto(ShowErrorDto.NoLongerAvailable, message)
}

/**
 * ecpm and error are both nullable; which one is filled depends on how the prebid went.
 */
class PrebidResultDto(val network: String, val ecpm: Float?, val error: String?)

/**
 * Copies network, ecpm and error unchanged.
 */
internal fun PrebidResult.toPrebidResultDto() = PrebidResultDto(network, ecpm, error)
