/*
 * Concatenates a prefix and details without adding a separator, so the prefix must end in its own
 * spacing.
 */
package com.drabenex.xmediator.consent.infrastructure

/** Joins a message prefix with its details. */
object MessageFormatter {
    fun format(prefix: String, args: String): String = prefix + args
}
