package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object FirstShowTransition : RewardedState<RewardedEvent> {
    /**
     * A Show here leads to ClosedTransition. A Destroy ends in DefaultRewardedState.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? {
        return when (action) {
            RewardedEvent.Show -> ClosedTransition
            RewardedEvent.Destroy -> DefaultRewardedState
            else -> null
        }
    }
}
