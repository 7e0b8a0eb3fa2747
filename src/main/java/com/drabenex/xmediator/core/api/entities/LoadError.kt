/*
 * Models why an ad load failed: four fixed singleton reasons, plus RequestFailed wrapping an
 * HttpError. Every case supplies message, and toString returns it, so printing an error yields
 * only that text.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class LoadError {
    public object NoFill : LoadError() {
        override val message: String
            get() = "Request no fill."
    }

    public object AppDisabled : LoadError() {
        override val message: String
            get() = "Application disabled."
    }

    public object PlacementDisabled : LoadError() {
        override val message: String
            get() = "Placement disabled."
    }

    public object AlreadyUsed : LoadError() {
        override val message: String
            get() = "Already used."
    }

    /**
     * The message puts the wrapped error's own message after a fixed prefix.
     */
    public data class RequestFailed(val httpError: HttpError) : LoadError() {
        override val message: String
            get() = "Request failed. Http error: ${httpError.message}"
    }

    public abstract val message: String

    /**
     * Final, so the data class cannot swap in its generated toString.
     */
    final override fun toString(): String {
        return message
    }
}
