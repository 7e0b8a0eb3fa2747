package com.drabenex.xmediator.mediation.applovin.internal

/** The AppLovin zone an adapter loads from (param "zone_id"). */
data class AppLovinZone(val zoneId: String)
