/*
 * Wraps one lifetime stats report; the nested enum lists the two reasons for building one.
 */
package com.drabenex.xmediator.core.domain.tracking

/** Lifetime stats attached to every request; the reason tells why the report was built. */
data class GlobalStatsReport(val lifetimeStatsReport: LifetimeStatsReport) {
    enum class EventReason { SDK_EVENT, METRICS }
}
