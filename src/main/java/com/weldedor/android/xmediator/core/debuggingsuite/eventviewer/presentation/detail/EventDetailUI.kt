/*
 * Defines the item types of the detail list, all subclasses of EventDetailUI, plus the wrapper
 * EventDetailsUI that carries the whole list. EventViewerDetailAdapter treats EventDetailHeaderUI
 * as one row type and casts every other item to EventDetailHistoryUI.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

/** Entries of the detail list: a header per ad lifecycle followed by its event history. */
abstract class EventDetailUI

data class EventDetailsUI(val eventItems: List<EventDetailUI>)

/**
 * The *Visibility fields are View visibility constants applied directly. isNotLastElement becomes
 * VISIBLE or GONE in the adapter, and nodeStyle is used as a background resource.
 */
data class EventDetailHistoryUI(
    val positionInverted: Int,
    val event: String,
    val instances: List<ViewerEventInstanceUI>,
    val isFirstElementVisibility: Int,
    val nodeStyle: Int,
    val verticalLineVisibility: Int,
    val isNotLastElement: Boolean,
) : EventDetailUI()
