/*
 * Maps a native ad state to the show error reported for it. Failed passes its own error code
 * through, Idle becomes a cap error, and Ready and Shown each get a fixed numeric failure code.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.entities.ShowError

internal object NativeShowErrorMapper {
    /**
     * The when is an expression with no else, so a new NativeAdState case must get a branch before
     * this compiles.
     */
    fun toShowError(error: NativeAdState): ShowError = when (error) {
        is NativeAdState.Failed -> ShowError.ShowFailed(error.errorCode)
        is NativeAdState.Idle -> ShowError.Capped("unknown")
        NativeAdState.Clicked -> ShowError.Loading
        NativeAdState.Destroyed -> ShowError.NotRequested
        NativeAdState.Expired -> ShowError.NoLongerAvailable
        NativeAdState.Loading -> ShowError.NoLongerAvailable
        NativeAdState.Paused -> ShowError.ShowFailed(errorName = "unexpected")
        NativeAdState.Ready -> ShowError.ShowFailed(
            100601
        )

        NativeAdState.Shown -> ShowError.ShowFailed(
            100602
        )
    }
}
