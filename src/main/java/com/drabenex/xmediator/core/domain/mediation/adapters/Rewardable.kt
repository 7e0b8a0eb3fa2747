/*
 * Adds an optional reward listener to an adapter; it is null until assigned.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.rewarded.RewardListener

/** An ad that reports earned rewards. */
interface Rewardable {
    var rewardListener: RewardListener?
}
