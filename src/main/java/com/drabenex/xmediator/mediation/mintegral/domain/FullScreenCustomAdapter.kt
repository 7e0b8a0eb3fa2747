/*
 * Declares the contract for one Mintegral fullscreen ad. A caller loads it with an activity and
 * Mintegral load params, shows it, then destroys it. The load, show and reward listeners are set
 * separately, and each takes null so it can be cleared.
 */
package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

/** One Mintegral fullscreen ad, driven by the interstitial and rewarded adapters. */
interface FullScreenCustomAdapter {
    val isReady: Boolean

    fun load(activity: Activity, loadParams: MintegralLoadParams)

    fun show()

    fun destroy()

    fun setLoadListener(loadListener: LoadableListener?)

    fun setShowListener(showListener: AdapterShowListener?)

    fun setRewardedListener(rewardListener: RewardListener?)
}
