/*
 * Parses per-load settings from a string map: the "placement_id" entry must parse as a Long, and
 * "bid_response" is optional. Whether bidResponse is present decides which load call the
 * fullscreen adapter makes.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiLoadParams(
    val placementId: Long,
    val bidResponse: String?,
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, InMobiLoadParams> {
            // "1234" gives 1234, but "abc", a decimal or a value outside the Long range gives null
            // and leads to InvalidConfiguration.
            val placementId = params["placement_id"]?.toLongOrNull()
            // A missing entry leaves this null, and the adapter then requests a plain load instead
            // of a bid load.
            val bidResponse = params["bid_response"]

            return if (placementId != null) {
                success(
                    InMobiLoadParams(
                        placementId = placementId,
                        bidResponse = bidResponse
                    )
                )
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
