/*
 * Rewarded states with fixed transitions. ReadyState, ConsumedState and ExpiredState move to
 * DefaultRewardedState on Destroy, and LoadingState accepts no event.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext

/** States left only through Destroy (ReadyState, ConsumedState, ExpiredState) or not at all (LoadingState). */
internal object ReadyState : RewardedState<RewardedEvent> {
    /**
     * Every event except Destroy gives null, so for example Show on ReadyState causes no
     * transition here.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? =
        if (action == RewardedEvent.Destroy) DefaultRewardedState else null
}

internal object ConsumedState : RewardedState<RewardedEvent> {
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? =
        if (action == RewardedEvent.Destroy) DefaultRewardedState else null
}

internal object ExpiredState : RewardedState<RewardedEvent> {
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? =
        if (action == RewardedEvent.Destroy) DefaultRewardedState else null
}

internal object LoadingState : RewardedState<RewardedEvent> {
    /**
     * Returns null for every event, including Load and Destroy.
     */
    override fun nextState(action: RewardedEvent): RewardedStateContext.RewardedStateNode<RewardedEvent>? = null
}
