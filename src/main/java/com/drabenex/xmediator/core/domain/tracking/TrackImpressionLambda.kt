/*
 * Holds one load result, its revenue and an optional id. When invoked, it passes them to the
 * impression service so that one impression is saved.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class TrackImpressionLambda(
    private val services: TrackingServices,
    private val result: InternalLoadResult,
    private val revenue: Float,
    private val placementId: String?,
) {
    suspend operator fun invoke() {
        // Sends the result's own placement id and the separately passed id. The passed id may be
        // null.
        services.impressionEventService.saveImpression(
            result.id,
            result.placementId,
            result.adType,
            revenue,
            placementId,
        )
    }
}
