/*
 * Compares levels by declaration order, so the result changes if the Level enum is reordered.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Level

/** Orders levels from most to least verbose, so DEBUG sorts first. */
internal class LevelComparator : Comparator<Level> {
    override fun compare(first: Level, second: Level): Int = first.ordinal.compareTo(second.ordinal)
}
