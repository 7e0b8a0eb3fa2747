/*
 * Rewarded variant of InterstitialAdapter: the same load, show and destroy routing, plus a
 * rewardListener that starts null.
 */
package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable

/** Base of network rewarded adapters: a fullscreen adapter that also reports earned rewards. */
abstract class RewardedAdapter : InterstitialAdapter(), Rewardable {
    override var rewardListener: RewardListener? = null
}
