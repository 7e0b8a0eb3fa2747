package com.drabenex.xmediator.core.domain.stats

/** A waterfall instance that won a load: its network, eCPM and load latency. */
data class InstanceWinStats(
    val placementId: String,
    val adType: String,
    val name: String,
    val ecpm: Float,
    val latencyMillis: Long,
    val timestamp: Long = System.currentTimeMillis(),
)
