/*
 * Describes an ad opportunity as an ad type and an optional ad space. The constructor is internal,
 * so code outside the module builds events only through the three companion factories, each fixing
 * one AdType.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

public class AdOpportunityEvent internal constructor(
    internal val adType: AdType,
    internal val adSpace: String?
) {
    /**
     * A null adSpace is printed as adSpace=null.
     */
    override fun toString(): String =
        "AdOpportunityEvent(adType=$adType, adSpace=$adSpace)"

    public companion object {
        @JvmStatic
        public fun appOpen(adSpace: String?): AdOpportunityEvent =
            AdOpportunityEvent(AdType.APP_OPEN, adSpace)

        @JvmStatic
        public fun interstitial(adSpace: String?): AdOpportunityEvent =
            AdOpportunityEvent(AdType.INTERSTITIAL, adSpace)

        @JvmStatic
        public fun rewarded(adSpace: String?): AdOpportunityEvent =
            AdOpportunityEvent(AdType.REWARDED, adSpace)
    }
}
