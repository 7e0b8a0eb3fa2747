/*
 * Truncates a BigDecimal to two decimal places, rounding toward zero, so CPM values never round
 * up.
 */
package com.drabenex.xmediator.mediation.aps.conversion

import java.math.BigDecimal
import java.math.RoundingMode

private const val scale = 2
private val roundingMode = RoundingMode.DOWN

internal fun BigDecimal.setCpmScale(): BigDecimal = setScale(scale, roundingMode)
