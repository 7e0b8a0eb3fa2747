/*
 * Ranks instances by priority and then by eCPM, with equals and hashCode agreeing with that order.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

class InstanceValue(val ecpm: Float, val priority: Int) : Comparable<InstanceValue> {

    override fun compareTo(other: InstanceValue): Int {

        // Negated so that higher priority sorts first: priority 2 against 1 gives 1, which is
        // negated to -1.
        val primaryComparison = priority.compareTo(other.priority).unaryMinus()

        // This only decides when the priorities match, and then lower eCPM sorts first, e.g. 1.5
        // before 2.0.
        val fallbackComparison = ecpm.compareTo(other.ecpm)

        return when {
            primaryComparison != 0 -> primaryComparison
            else -> fallbackComparison
        }
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is InstanceValue) return false

        // Uses the same compareTo as the ordering, so equality matches it.
        if (ecpm.compareTo(other.ecpm) != 0) return false

        if (priority != other.priority) return false

        return true
    }

    override fun hashCode(): Int {

        return ecpm.hashCode().times(31).plus(priority.hashCode())
    }

    override fun toString(): String {

        return "InstanceValue(ecpm=$ecpm, priority=$priority)"
    }
}
