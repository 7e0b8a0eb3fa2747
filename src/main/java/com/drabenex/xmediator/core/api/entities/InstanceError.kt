/*
 * Lists why a waterfall instance produced no ad. Fixed causes are singleton objects, and causes
 * that carry detail are data classes. Every case builds a message string from its own fields.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Why one instance of a waterfall gave no ad; toString returns the message.
 */
sealed class InstanceError {
    /**
     * Every field is optional, and a missing one prints as null in the message:
     * LoadFailed(adapterCode = 3) reads "Adapter code: 3. Error name: null. Reason: null".
     */
    data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : InstanceError() {
        override val message: String
            get() = "Load failed. Adapter code: $adapterCode. Error name: $errorName. Reason: $reason"
    }

    /**
     * Kept apart from Timeout: this message says initialization timed out, while Timeout's message
     * says the load did.
     */
    object InitTimeout : InstanceError() {
        override val message: String
            get() = "Initialization timeout."
    }

    object Timeout : InstanceError() {
        override val message: String
            get() = "Load timeout."
    }

    object InitializationFailed : InstanceError() {
        override val message: String
            get() = "Initialization failed."
    }

    object InvalidClassname : InstanceError() {
        override val message: String
            get() = "Invalid adapter classname."
    }

    /** key names the configuration entry that was missing or wrong, when known. */
    data class InvalidConfiguration(val key: String? = null) : InstanceError() {
        override val message: String
            get() = "Invalid configuration. Key: $key"
    }

    object ReinitializationUnsupported : InstanceError() {
        override val message: String
            get() = "Reinitialization unsupported."
    }

    object UnsupportedType : InstanceError() {
        override val message: String
            get() = "Unsupported ad type."
    }

    /**
     * reason is free text and is placed after the "Skipped. Reason:" prefix.
     */
    data class Skipped(val reason: String) : InstanceError() {
        override val message: String
            get() = "Skipped. Reason: $reason"
    }

    object Unexpected : InstanceError() {
        override val message: String
            get() = "Unexpected error."
    }

    abstract val message: String

    override fun toString(): String {
        return message
    }
}
