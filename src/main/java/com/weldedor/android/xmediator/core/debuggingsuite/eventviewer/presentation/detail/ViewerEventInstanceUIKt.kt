/*
 * Maps an instance outcome to the status label and color resource shown for it in the event detail
 * list, folding Failure errors into a few labels and giving Success and Unused fixed ones.
 */
@file:JvmName("ViewerEventInstanceUIKt")

package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome

fun InstanceOutcome.toStatusText() = when (this) {
    is InstanceOutcome.Failure -> {
        // With no else branch this when must stay exhaustive, so any new InstanceError type needs
        // a label here; both timeouts share one label, and load, initialization and unexpected
        // failures all read as no fill.
        when (error) {
            InstanceError.InitTimeout,
            InstanceError.Timeout,
            -> "Timeout"

            is InstanceError.InvalidConfiguration,
            InstanceError.ReinitializationUnsupported,
            -> "Invalid configuration"

            is InstanceError.LoadFailed,
            InstanceError.InitializationFailed,
            InstanceError.Unexpected,
            -> "No fill"

            InstanceError.InvalidClassname -> "Missing adapter"

            is InstanceError.Skipped -> "Skipped"

            InstanceError.UnsupportedType -> "Unsupported ad type"
        }
    }

    is InstanceOutcome.Success -> "FILL"
    is InstanceOutcome.Unused -> "UNUSED"
}

/**
 * Returns a color resource id, not a resolved color value, so it still has to be resolved against
 * a context before use.
 */
fun InstanceOutcome.toStatusColor() = when (this) {
    is InstanceOutcome.Failure -> R.color.com_weldedor_color_red_chip_text
    is InstanceOutcome.Success -> R.color.com_weldedor_color_green_chip_text
    is InstanceOutcome.Unused -> R.color.com_weldedor_color_dark_gray
}
