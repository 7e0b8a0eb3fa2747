/*
 * Wraps an ad type name and optional ad space and converts them into a core AdOpportunityEvent.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.util.Locale

class AdOpportunityEventDto(
    val adType: String,
    val adSpace: String?
) {
    /**
     * The type is lowercased with Locale.ENGLISH so the match does not depend on the device
     * locale, such as a Turkish dotted i. Any type other than the three listed gives null.
     */
    internal fun toAdOpportunityEvent(): AdOpportunityEvent? = when (
        adType.lowercase(Locale.ENGLISH)
    ) {
        AdType.INTERSTITIAL.value -> AdOpportunityEvent.interstitial(adSpace)
        AdType.REWARDED.value -> AdOpportunityEvent.rewarded(adSpace)
        AdType.APP_OPEN.value -> AdOpportunityEvent.appOpen(adSpace)
        else -> null
    }
}
