package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError

/**
 * Argument order must match the InstanceErrorDto constructor; only the field matching the error's
 * own subtype is non-null, the rest stay null.
 */
internal fun InstanceError.toInstanceErrorDto() = InstanceErrorDto(
    toErrorType(),
    message,
    toAdapterCode(),
    toErrorName(),
    toErrorReason(),
    toInvalidConfigurationKey(),
    toSkippedReason()
)

// Error type codes as expected by the Unity side
private fun InstanceError.toErrorType(): Int = when (this) {
    is InstanceError.LoadFailed -> 0
    // Objects are matched by equality while data-carrying subtypes use "is"; any subtype not
    // listed falls to else and is sent as 9, the same code as Unexpected.
    InstanceError.InitTimeout -> 1
    InstanceError.Timeout -> 2
    is InstanceError.InvalidConfiguration -> 5
    is InstanceError.Skipped -> 8
    InstanceError.InitializationFailed -> 3
    InstanceError.InvalidClassname -> 4
    InstanceError.ReinitializationUnsupported -> 6
    InstanceError.UnsupportedType -> 7
    InstanceError.Unexpected -> 9
    else -> 9
}

/**
 * Only LoadFailed carries adapter details, so every other error sends null here.
 */
private fun InstanceError.toAdapterCode(): Int? = if (this is InstanceError.LoadFailed) adapterCode else null

private fun InstanceError.toErrorName(): String? = if (this is InstanceError.LoadFailed) errorName else null

private fun InstanceError.toErrorReason(): String? = if (this is InstanceError.LoadFailed) reason else null

/**
 * The key is sent only for InvalidConfiguration errors.
 */
private fun InstanceError.toInvalidConfigurationKey(): String? =
    if (this is InstanceError.InvalidConfiguration) key else null

/**
 * The skip reason is sent only for Skipped errors.
 */
private fun InstanceError.toSkippedReason(): String? = if (this is InstanceError.Skipped) reason else null
