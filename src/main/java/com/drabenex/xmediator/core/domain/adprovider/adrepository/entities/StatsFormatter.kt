/*
 * Small helpers for hand-written toString and hashCode code.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** toString helpers for the DTOs: appends the last value and the closing character. */
object StatsFormatter {
    @JvmStatic
    fun format(builder: StringBuilder, value: Any?, end: Char): String = builder.append(value).append(end).toString()
}

object HashCombiner {
    @JvmStatic
    fun combine(value: Int, hash: Int, multiplier: Int): Int = (hash + value) * multiplier
}
