package com.drabenex.xmediator.mediation.chartboost.entities

import com.chartboost.sdk.Mediation

// Where a Chartboost ad is loaded (its location) and the mediation reported with the request.
internal data class ChartboostLoadParams(
    val adLocation: String,
    val mediation: Mediation?,
)
