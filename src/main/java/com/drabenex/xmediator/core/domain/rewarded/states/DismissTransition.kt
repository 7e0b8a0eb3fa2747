package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object DismissTransition : RewardedState<RewardedEvent> {
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode? {
        // Complete consumes the ad and Dismiss returns it to ready. Error goes back to
        // FirstShowTransition so it can be shown again.
        return when (action) {
            RewardedEvent.Complete -> ConsumedState
            RewardedEvent.Dismiss -> ReadyState
            RewardedEvent.Error -> FirstShowTransition
            RewardedEvent.Load -> DefaultRewardedState
            else -> null
        }
    }
}
