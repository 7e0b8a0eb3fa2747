package com.drabenex.xmediator.core.domain.capping.domain.entities

/** Comparison a condition applies between a metric value and its target. */
enum class Operator { LT, LTE, GT, GTE, EQ, NEQ }
