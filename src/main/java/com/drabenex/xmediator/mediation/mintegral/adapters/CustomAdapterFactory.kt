/*
 * Creates a fresh Mintegral fullscreen handler on each call: rewarded video when isRewarded is
 * set, interstitial otherwise.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.RewardedMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

/** Picks the Mintegral handler for a fullscreen ad: rewarded video or interstitial. */
internal class CustomAdapterFactory {
    /**
     * loadParams play no part in the choice. Each returned handler starts with no state shared
     * with earlier ones.
     */
    @Suppress("UNUSED_PARAMETER")
    fun create(loadParams: MintegralLoadParams, isRewarded: Boolean): FullScreenCustomAdapter =
        if (isRewarded) RewardedMediationCustomAdapter() else InterstitialMediationCustomAdapter()
}
