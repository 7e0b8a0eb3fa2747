/*
 * Pairs one metric key with a numeric predicate made of an operator and a target value.
 */
package com.drabenex.xmediator.core.domain.capping.domain.entities

data class Condition(
    val metric: MetricKey,
    val predicate: Predicate.Number,
) {
    sealed class Predicate {

        data class Number(val op: Operator, val target: Double) : Predicate()
    }
}
