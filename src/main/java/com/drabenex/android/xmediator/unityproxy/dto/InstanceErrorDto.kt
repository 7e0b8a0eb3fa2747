/*
 * Turns core InstanceError values into a flat DTO with an int error type and nullable detail
 * fields. toInstanceErrorDto picks the code through toErrorType. It fills each detail through a
 * helper that returns a value only for the subtype carrying it and leaves the rest null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError

data class InstanceErrorDto(
    val errorType: Int,
    val message: String,
    val adapterErrorCode: Int?,
    val adapterErrorName: String?,
    val adapterErrorReason: String?,
    val invalidConfigurationKey: String?,
    val skippedReason: String?
) {
    companion object {
        /**
         * These codes mirror the literals in toErrorType below, so changing a value in one place
         * without the other would make the two disagree.
         */
        const val ERROR_LOAD_FAILED = 0
        const val ERROR_INIT_TIMEOUT = 1
        const val ERROR_TIMEOUT = 2
        const val ERROR_INITIALIZATION_FAILED = 3
        const val ERROR_INVALID_CLASSNAME = 4
        const val ERROR_INVALID_CONFIGURATION = 5
        const val ERROR_REINITIALIZATION_UNSUPPORTED = 6
        const val ERROR_UNSUPPORTED_TYPE = 7
        const val ERROR_SKIPPED = 8
        const val ERROR_UNEXPECTED = 9

        /**
         * Builds a fallback with ERROR_UNEXPECTED (9) and every detail field null.
         */
        internal fun unexpected(): InstanceErrorDto {
            return InstanceErrorDto(
                errorType = ERROR_UNEXPECTED,
                message = "Unexpected error",
                adapterErrorCode = null,
                adapterErrorName = null,
                adapterErrorReason = null,
                invalidConfigurationKey = null,
                skippedReason = null
            )
        }
    }
}

/**
 * For example, a Skipped error gives errorType 8 and its reason in skippedReason, with null for
 * the adapter and configuration fields.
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
    // Values written without `is` are matched by equality. Any subtype not listed reaches else and
    // reports 9, the same code as Unexpected.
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
 * Only LoadFailed supplies adapter code, name and reason; every other error maps these three to
 * null.
 */
private fun InstanceError.toAdapterCode(): Int? = if (this is InstanceError.LoadFailed) adapterCode else null

private fun InstanceError.toErrorName(): String? = if (this is InstanceError.LoadFailed) errorName else null

private fun InstanceError.toErrorReason(): String? = if (this is InstanceError.LoadFailed) reason else null

private fun InstanceError.toInvalidConfigurationKey(): String? =
    if (this is InstanceError.InvalidConfiguration) key else null

private fun InstanceError.toSkippedReason(): String? = if (this is InstanceError.Skipped) reason else null
