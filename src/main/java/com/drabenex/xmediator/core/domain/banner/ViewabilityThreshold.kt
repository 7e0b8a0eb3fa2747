/*
 * Two ways to state how much of a banner must be visible: a fractional percentage or a count of
 * points.
 */
package com.drabenex.xmediator.core.domain.banner

/**
 * Sealed, so a when over it needs only these two branches to be exhaustive.
 */
sealed class ViewabilityThreshold {

    /**
     * Value is a float. equals uses Float.compare, so NaN equals NaN and 0.0f differs from -0.0f,
     * and hashCode follows the same rule.
     */
    data class Percentage(val value: Float) : ViewabilityThreshold()

    /**
     * Threshold given as a long count, as opposed to a fractional Percentage.
     */
    data class Points(val value: Long) : ViewabilityThreshold()
}
