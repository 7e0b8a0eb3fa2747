/*
 * Immutable set of banner viewability settings: a time and an interval, a minimum visible-area
 * threshold, whether the network callback is used, and view and close error thresholds. DEFAULT
 * supplies a preset.
 */
package com.drabenex.xmediator.core.domain.banner

data class ViewabilityConfiguration(
    val time: Long,
    val interval: Long,
    val minVisibleArea: ViewabilityThreshold,
    val useNetworkCallback: Boolean,
    val viewErrorThreshold: Long,
    val closeErrorThreshold: Long
) {
    companion object {
        val DEFAULT = ViewabilityConfiguration(
            time = 1000L,
            interval = 100L,
            minVisibleArea = ViewabilityThreshold.Points(1),
            useNetworkCallback = false,
            viewErrorThreshold = 1_000L,
            closeErrorThreshold = 2_000L
        )
    }
}
