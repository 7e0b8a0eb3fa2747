/*
 * Validates one Mintegral ad unit from the instance params. Only the placement and unit ids are
 * required. The internal constructor means code outside this module must go through createFrom.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** A Mintegral ad unit to load: its placement and unit ids, the reward id shown with rewarded ads, and the consent. */
data class MintegralLoadParams internal constructor(
    val placementId: String,
    val unitId: String,
    val rewardId: String?,
    internal val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralLoadParams> {
            val placementId = params["placement_id"]?.toString()
            val unitId = params["unit_id"]?.toString()
            // Blank ids fail. Values of any type are read through toString.
            return if (placementId.isNullOrBlank() || unitId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // The reward id is optional and kept as given, even when blank.
                success(
                    MintegralLoadParams(
                        placementId = placementId,
                        unitId = unitId,
                        rewardId = params["reward_id"]?.toString(),
                        consent = Consent.createFrom(params),
                    )
                )
            }
        }
    }
}
