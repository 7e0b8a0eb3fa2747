/*
 * Holds one optional list of tracking event types per ad format, and any of the lists may be null.
 */
package com.drabenex.xmediator.core.domain.tracking

data class EventsSampling(
    val banner: List<TrackingEventType>?,
    val interstitial: List<TrackingEventType>?,
    val rewarded: List<TrackingEventType>?,
    val appOpen: List<TrackingEventType>?,
    val nativeAds: List<TrackingEventType>?,
)
