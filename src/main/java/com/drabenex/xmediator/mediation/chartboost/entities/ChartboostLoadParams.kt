/*
 * Validates an ad instance's Chartboost location and attaches the mediation descriptor that every
 * adapter request carries.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.chartboost.sdk.Mediation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.SDK_VERSION
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Where a Chartboost ad is loaded (its location) and the mediation reported with the request. */
internal data class ChartboostLoadParams(
    val adLocation: String,
    val mediation: Mediation?,
) {
    companion object {
        /** The instance's "location" names the ad location; the request reports XMediator as its mediation. */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, ChartboostLoadParams> {
            // Any non-null value is accepted through toString(); a blank string such as " " is
            // rejected just like a missing key.
            val location = params["location"]?.toString()
            return if (location.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // SDK_VERSION fills both version fields of Mediation, and each parse builds its
                // own descriptor from those same constants.
                success(ChartboostLoadParams(location, Mediation("XMediator", SDK_VERSION, SDK_VERSION)))
            }
        }
    }
}
