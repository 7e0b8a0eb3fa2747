package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object DismissTransition : RewardedState<RewardedEvent> {
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? {
        // Fill moves to FirstShowTransition so the ad can be shown. NoFill and RequestFailed end
        // the load in ConsumedState and ReadyState.
        return when (action) {
            RewardedEvent.NoFill -> ConsumedState
            RewardedEvent.RequestFailed -> ReadyState
            RewardedEvent.Fill -> FirstShowTransition
            RewardedEvent.Destroy -> DefaultRewardedState
            else -> null
        }
    }
}
