package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Show errors tracked when the ad repository hands out nothing that can be shown.
 */
internal object AdRepositoryErrors {
    /**
     * Tracked when a banner's cached ad has no view to show.
     */
    val emptyCacheShowError: ShowError = ShowError.NoLongerAvailable
}
