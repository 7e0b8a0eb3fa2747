package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object IdleTransition : RewardedState<RewardedEvent> {
    /**
     * Load moves to DismissTransition. A Destroy before any Load moves to DefaultRewardedState.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? {
        return when (action) {
            RewardedEvent.Load -> DismissTransition
            RewardedEvent.Destroy -> DefaultRewardedState
            else -> null
        }
    }
}
