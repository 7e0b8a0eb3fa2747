/*
 * Models backend request failures as a closed set of cases, and each case supplies the message
 * that toString returns.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Why a request to the backend failed; toString returns the message.
 */
sealed class HttpError {
    object SocketTimeout : HttpError() {
        override val message: String
            get() = "Socket timeout."
    }

    data class Unexpected(val reason: String) : HttpError() {
        override val message: String
            get() = "Unexpected error: $reason"
    }

    abstract val message: String

    /**
     * Marked final so that data subclasses such as Unexpected print their message instead of a
     * generated field listing.
     */
    final override fun toString(): String {
        return message
    }
}
