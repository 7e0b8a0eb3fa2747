package com.drabenex.xmediator.mediation.google_ads.internal

/** An eCPM read out of a Google ad, with the precision labels found beside it. */
internal data class EcpmEstimate(val ecpm: Float, val precision: List<String>)
