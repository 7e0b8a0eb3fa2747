package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object FirstShowTransition : RewardedState<RewardedEvent> {
    /**
     * A Show here leads to ClosedTransition. A Load restarts through DefaultRewardedState.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode? {
        return when (action) {
            RewardedEvent.Show -> ClosedTransition
            RewardedEvent.Load -> DefaultRewardedState
            else -> null
        }
    }
}
