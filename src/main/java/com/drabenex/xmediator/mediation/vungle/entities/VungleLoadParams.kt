package com.drabenex.xmediator.mediation.vungle.entities

// A Vungle placement to load, its bid markup when the ad was won in a bid, and which context loads banners.
data class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    val useApplicationContextForBanner: Boolean,
)
