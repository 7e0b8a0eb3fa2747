package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object ClosedTransition : RewardedState<RewardedEvent> {
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? {
        // Dismissed moves to LoadTransition and FailedToShow to ExpiredState. Destroy ends in DefaultRewardedState.
        return when (action) {
            RewardedEvent.Dismissed -> LoadTransition
            RewardedEvent.FailedToShow -> ExpiredState
            RewardedEvent.Destroy -> DefaultRewardedState
            else -> null
        }
    }
}
