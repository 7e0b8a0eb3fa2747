package com.drabenex.xmediator.mediation.chartboost.entities

// The app credentials Chartboost is started with.
internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String,
)
