package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

/** One row of the event list: the latest event of a placement, ready to bind. */
data class ViewerEventUI(
    val uuid: String,
    val lifecycleId: String,
    val placementId: String,
    val placementName: String?,
    val placementType: Int,
    val timestamp: Long,
    val adTypeIcon: Int,
    val eventType: Int,
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
    val chipStyle: Int,
    val backgroundStyle: Int,
)
