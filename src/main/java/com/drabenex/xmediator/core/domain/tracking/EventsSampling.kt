package com.drabenex.xmediator.core.domain.tracking

import java.util.ArrayList

/**
 * Each ad format's list is nullable, so a format can have no sampling values.
 */
data class EventsSampling(
    val banner: ArrayList<Double>?,
    val interstitial: ArrayList<Double>?,
    val rewarded: ArrayList<Double>?,
    val appOpen: ArrayList<Double>?,
    val native: ArrayList<Double>?,
)
