package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.api.entities.CustomProperties

/** A publisher's request for an ad of one placement. */
data class AdRequest(
    val placementId: String,
    val customProperties: CustomProperties,
)
