/*
 * Wraps a millisecond count in a deprecated value type whose equality, hash and text all come from
 * that count alone; Duration2 and TimeSpan are plain aliases for it.
 */
package com.drabenex.xmediator.core.domain.core

@Deprecated("Use kotlin.time.Duration instead")
class Duration(val value: Long) {

    companion object {

        /**
         * ZERO is built through fromMillis, so it is equal to any other Duration holding 0.
         */
        val ZERO: Duration = fromMillis(0)

        @Suppress("FunctionNaming")
        fun fromMillis(value: Long): Duration = Duration(value = value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Duration
        return value == other.value
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value.toString()
}

typealias Duration2 = Duration

typealias TimeSpan = Duration
