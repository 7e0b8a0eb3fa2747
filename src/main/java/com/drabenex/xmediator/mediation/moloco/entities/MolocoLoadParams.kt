/*
 * Validates Moloco load params: ad_unit_id must be a non-blank String, or the result is
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** A Moloco ad unit and the won bid's response it is loaded from. */
data class MolocoLoadParams(
    val adUnitId: String,
    val bidResponse: String?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MolocoLoadParams> {
            val adUnitId = params["ad_unit_id"] as? String
            return if (adUnitId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // bid_response is optional and is null when absent or not a String; it is passed
                // unchanged to the ad's load call.
                success(MolocoLoadParams(adUnitId, params["bid_response"] as? String))
            }
        }
    }
}
