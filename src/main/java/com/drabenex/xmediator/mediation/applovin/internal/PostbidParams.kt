/*
 * Holds an ad unit id, optional ad space and slot id, and two refresh flags.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class PostbidParams(
    val adUnitId: String,
    val adSpace: String?,
    val apsSlotId: String?,
    val maxEnableAutorefresh: Boolean,
    val fixAutoRefresh: Boolean,
)
