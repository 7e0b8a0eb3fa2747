/*
 * Dead-end state of the rewarded state machine; once reached, no event leads anywhere else.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

/**
 * Shared stateless rewarded state, reused as a single object.
 */
internal object DefaultRewardedState : RewardedState<RewardedEvent> {
    /**
     * A null result means no transition, and it is returned for every event.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? = null
}
