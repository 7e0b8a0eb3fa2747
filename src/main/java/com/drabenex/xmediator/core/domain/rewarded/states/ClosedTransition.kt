package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object ClosedTransition : RewardedState<RewardedEvent> {
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode? {
        // End returns to LoadTransition so a new Load is accepted. Expired moves to ExpiredState.
        return when (action) {
            RewardedEvent.End -> LoadTransition
            RewardedEvent.Expired -> ExpiredState
            RewardedEvent.Load -> DefaultRewardedState
            else -> null
        }
    }
}
