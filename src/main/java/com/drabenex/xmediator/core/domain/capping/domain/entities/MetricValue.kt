/*
 * A metric reading is either a number or missing. matches compares the reading, as the left
 * operand, with the predicate's target using the predicate's operator.
 */
package com.drabenex.xmediator.core.domain.capping.domain.entities

sealed class MetricValue {
    data class NumberValue(val value: Double) : MetricValue()
    /**
     * A missing reading fails every predicate, NEQ included, so a condition never holds without
     * data.
     */
    data object MissingValue : MetricValue()

    fun matches(predicate: Condition.Predicate.Number): Boolean = when (this) {
        is NumberValue -> when (predicate.op) {
            Operator.LT -> value < predicate.target
            Operator.LTE -> value <= predicate.target
            Operator.GT -> value > predicate.target
            Operator.GTE -> value >= predicate.target
            Operator.EQ -> value == predicate.target
            Operator.NEQ -> value != predicate.target
        }
        is MissingValue -> false
    }
}
