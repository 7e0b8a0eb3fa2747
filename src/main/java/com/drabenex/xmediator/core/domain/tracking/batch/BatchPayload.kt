/*
 * Defines the two kinds of event-specific data a BatchEvent can carry: the result of a waterfall
 * ad load, and an ad opportunity check. BatchPayload is sealed, so these are its only subclasses
 * and a when over it can be exhaustive.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.tracking.AdReadinessReport
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.CachedInstance

internal sealed class BatchPayload {
    /**
     * Nullable fields are optional parts of the load report. The stats map takes values of any
     * type.
     */
    @Suppress("LongParameterList")
    data class Waterfall(
        val placementId: String,
        val type: AdType,
        val result: InternalLoadResult,
        val stats: Map<String, Any>,
        val showDetails: ShowDetails?,
        val adReadinessReport: AdReadinessReport?,
        val discardedCachedInstances: List<CachedInstance>?,
        val adSpace: String?,
        val winnerInstance: InstanceOutcome.Success?,
    ) : BatchPayload()

    /**
     * Records whether an ad of this type was ready or capped at that moment. The ready placements
     * and active rule ids are sets, so repeated entries collapse.
     */
    data class AdOpportunity(
        val adType: AdType,
        val adSpace: String?,
        val isReady: Boolean,
        val isCapped: Boolean,
        val placementsReady: Set<String>,
        val activeRuleIds: Set<String>,
    ) : BatchPayload()
}
