/*
 * Inline wrapper over a string. toString returns the raw value, and equality and map lookup go by
 * that value.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * Log tag shown in brackets before each message; areas add their own as extensions on Companion.
 */
@JvmInline
value class Category(val value: String) {
    override fun toString(): String = value

    companion object
}
