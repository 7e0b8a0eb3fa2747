package com.drabenex.xmediator.core.domain.capping.domain.entities

sealed class MetricValue {
    data class Number(val value: Double) : MetricValue()
    data object Missing : MetricValue()

    /**
     * A missing metric never satisfies any operator, NEQ included, so absent data cannot trigger a
     * block.
     */
    fun matches(predicate: Condition.Predicate.Number): Boolean = when (this) {
        is Number -> when (predicate.op) {
            Operator.LT -> value < predicate.target
            Operator.LTE -> value <= predicate.target
            Operator.GT -> value > predicate.target
            Operator.GTE -> value >= predicate.target
            // Exact double equality; 2.0 matches 2.0 but 1.9999 does not.
            Operator.EQ -> value == predicate.target
            Operator.NEQ -> value != predicate.target
        }
        is Missing -> false
    }
}
