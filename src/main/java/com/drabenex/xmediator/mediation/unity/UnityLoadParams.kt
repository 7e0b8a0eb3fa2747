/*
 * Validates a Unity load: placement_id must be present and non-blank, or the result is
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class UnityLoadParams(
    val placementId: String,
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, UnityLoadParams> {
            // The map already holds Strings, so unlike the init params no conversion is needed.
            val placementId = params["placement_id"]
            return if (placementId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(UnityLoadParams(placementId = placementId))
            }
        }
    }
}
