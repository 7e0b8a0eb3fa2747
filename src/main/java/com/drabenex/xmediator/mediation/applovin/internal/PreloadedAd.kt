package com.drabenex.xmediator.mediation.applovin.internal

import java.util.LinkedList

/**
 * Per-zone state of a preloaded ad: whether it is in use, plus its queue.
 */
internal data class PreloadedAd(
    var inUse: Boolean = false,
    val queue: LinkedList<Any>,
)
