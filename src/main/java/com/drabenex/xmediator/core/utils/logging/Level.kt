/*
 * Declaration order is the verbosity scale. accepts and LevelComparator compare ordinals, so
 * reordering the entries changes filtering. For example, a logger at INFO accepts WARN but not
 * DEBUG.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * Severity of a log line, from most to least verbose; NONE turns a logger off.
 */
enum class Level {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE;

    /** RFC 3164 severity numbers. */
    fun toRfcCode(): String = when (this) {
        DEBUG -> "7"
        INFO -> "6"
        WARN -> "4"
        ERROR -> "3"
        NONE -> "0"
    }

    fun toReadableName(): String = name

    /**
     * Whether a message of [level] passes a logger set to this level.
     */
    fun accepts(level: Level): Boolean = level != NONE && level.ordinal >= ordinal

    companion object {
        /**
         * Matches the exact name, ignoring case: "warn" gives WARN, and "warning" gives null.
         */
        fun fromStringOrNull(value: String): Level? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
