package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

internal object LoadTransition : RewardedState<RewardedEvent> {
    /**
     * Only Destroy leads out of this state, into LoadingState. Any other event yields null.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? {
        return when (action) {
            RewardedEvent.Destroy -> LoadingState
            else -> null
        }
    }
}
