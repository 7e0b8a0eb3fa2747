/*
 * Holds the session stats settings. DEFAULT keeps no records, has zero retention, asks for no time
 * frames and updates every 1000 ms.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

/** Session stats configuration: stored records, their retention, report timeframes (seconds) and update interval. */
data class SessionReportSnapshot(
    val maxRecords: Int,
    val retentionSeconds: Int,
    @JvmField val timeframes: List<Long>,
    @JvmField val updateIntervalMs: Long,
) {
    companion object {
        @JvmField
        val DEFAULT = SessionReportSnapshot(0, 0, emptyList(), 1000L)
    }
}
