/*
 * Builds Vungle load params. placement_id, turned into text, must be non-blank, or the result is
 * InvalidConfiguration. The bid markup and the banner-context toggle are optional.
 */
package com.drabenex.xmediator.mediation.vungle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** A Vungle placement to load, its bid markup when the ad was won in a bid, and which context loads banners. */
data class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    val useApplicationContextForBanner: Boolean,
) {
    companion object {
        /** As with the other networks' toggles, the presence of the key makes banners load with the application context. */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, VungleLoadParams> {
            // Ids that are not strings, such as numbers, are accepted through toString.
            val placementId = params["placement_id"]?.toString()
            return if (placementId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // adMarkup stays null without bid_response. The toggle checks only whether the key
                // is present, so adapter_vungle_banner_application_context=false still gives true.
                success(
                    VungleLoadParams(
                        placementId = placementId,
                        adMarkup = params["bid_response"]?.toString(),
                        useApplicationContextForBanner = params.containsKey("adapter_vungle_banner_application_context"),
                    )
                )
            }
        }
    }
}
