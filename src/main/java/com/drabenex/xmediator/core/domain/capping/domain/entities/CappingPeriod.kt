/*
 * Time span that a capping metric is counted over.
 */
package com.drabenex.xmediator.core.domain.capping.domain.entities

import kotlin.time.Duration

/**
 * Closed set of capping periods. Lifetime and Session are singletons, and RollingWindow carries a
 * length.
 */
sealed class CappingPeriod {

    data object Lifetime : CappingPeriod()

    data object Session : CappingPeriod()

    /**
     * A data class, so two windows with the same duration make equal MetricKeys.
     */
    data class RollingWindow(val duration: Duration) : CappingPeriod()
}
