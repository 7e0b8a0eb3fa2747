package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object IdleTransition : RewardedState<RewardedEvent> {
    /**
     * Start moves to DismissTransition. A Load without Start moves to DefaultRewardedState.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode? {
        return when (action) {
            RewardedEvent.Start -> DismissTransition
            RewardedEvent.Load -> DefaultRewardedState
            else -> null
        }
    }
}
