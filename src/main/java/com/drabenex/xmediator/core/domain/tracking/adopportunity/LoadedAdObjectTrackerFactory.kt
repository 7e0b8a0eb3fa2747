package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Identity of one ad object (short uuid, placement, type) and the registry its loaded state goes to. */
internal class LoadedAdObjectTrackerFactory(
    val adUnitId: String,
    val placementId: String,
    val adType: AdType,
    val registry: LoadedAdObjectsRegistry,
)
