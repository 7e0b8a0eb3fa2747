package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** A placement the repository fills, with its remote and local enabled flags. */
data class AdProviderEntry(
    val placementId: String,
    val enabledByMediator: Boolean,
    val enabledLocally: Boolean,
)
