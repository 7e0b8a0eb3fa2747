/*
 * Carries the header values for an event detail screen as an EventDetailUI subtype: nullable
 * texts, a timestamp, and integer fields for the icon, chip text, style, background and
 * visibility.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

data class EventDetailHeaderUI(
    val uuid: String?,
    val lifecycleId: String?,
    val iconResId: Int,
    val placementId: String,
    val placementName: String?,
    val timestamp: Long,
    val chipText: Int,
    val chipTextStyle: Int,
    val mediationName: String?,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
    val chipBackground: Int,
) : EventDetailUI()
