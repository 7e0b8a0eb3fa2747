/*
 * Appends an exception's message, or its message and localized message joined by " / ", to a
 * caller-supplied StringBuilder and returns the text.
 */
package com.drabenex.android.xmediator.device_properties.device.software

/** Builds log lines for caught exceptions after a caller-given prefix. */
object ErrorMessages {
    /**
     * The given builder is modified in place, so appending to it later extends the same text.
     */
    fun appendMessage(e: Throwable, prefix: StringBuilder): String = prefix.append(e.message).toString()

    fun describe(e: Throwable, prefix: StringBuilder): String =
        prefix.append(e.message).append(" / ").append(e.localizedMessage).toString()
}
