/*
 * Wraps a rewarded state context that starts in IdleTransition and attaches error callbacks to
 * state and event pairs for Load and Show. Both toggles are read once per instance. One sets
 * bypass mode. The other decides whether Load is registered in FirstShowTransition and
 * ClosedTransition. While bypassed, isInState answers true for any query.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.RewardedStateContext
import com.drabenex.xmediator.core.domain.fullscreen.LoadErrorAlreadyUsedCallback
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.Load
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.Show
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class RewardedStateMachine(
    notifyLoadErrorAlreadyUsed: LoadErrorAlreadyUsedCallback,
    notifyShowErrorAlreadyUsed: () -> Unit,
    notifyShowErrorNotRequested: () -> Unit,
    notifyShowErrorLoading: () -> Unit,
) {

    /**
     * Declared above init so it is already built when init registers against it.
     */
    val stateMachine = RewardedStateContext<RewardedEvent>(
        IdleTransition,
        XMediatorToggles.fullscreenByPassStateMachine
    )

    // A bypassed state machine counts as being in any state.
    fun isInState(vararg states: RewardedState<RewardedEvent>): Boolean =
        stateMachine.isBypassed || stateMachine.state in states

    /**
     * Load gets no callback in IdleTransition or DismissTransition, and Show gets none in
     * FirstShowTransition or ClosedTransition. Every Load registration uses one callback, while
     * Show splits three ways.
     */
    init {
        // Load Actions
        stateMachine.register(ReadyState, Load, notifyLoadErrorAlreadyUsed)
        stateMachine.register(ConsumedState, Load, notifyLoadErrorAlreadyUsed)

        // Loading from these states is only reported as an error when the relaxed state machine is off.
        if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
            stateMachine.register(FirstShowTransition, Load, notifyLoadErrorAlreadyUsed)
            stateMachine.register(ClosedTransition, Load, notifyLoadErrorAlreadyUsed)
        }

        stateMachine.register(LoadTransition, Load, notifyLoadErrorAlreadyUsed)
        stateMachine.register(ExpiredState, Load, notifyLoadErrorAlreadyUsed)
        stateMachine.register(LoadingState, Load, notifyLoadErrorAlreadyUsed)
        stateMachine.register(DefaultRewardedState, Load, notifyLoadErrorAlreadyUsed)

        // Show Actions
        stateMachine.register(ReadyState, Show, notifyShowErrorAlreadyUsed)
        stateMachine.register(ConsumedState, Show, notifyShowErrorAlreadyUsed)
        stateMachine.register(LoadTransition, Show, notifyShowErrorAlreadyUsed)
        stateMachine.register(ExpiredState, Show, notifyShowErrorAlreadyUsed)
        stateMachine.register(DefaultRewardedState, Show, notifyShowErrorAlreadyUsed)
        stateMachine.register(LoadingState, Show, notifyShowErrorAlreadyUsed)
        // IdleTransition is the initial state, so it has its own not-requested callback rather
        // than the already-used one.
        stateMachine.register(IdleTransition, Show, notifyShowErrorNotRequested)
        // DismissTransition is entered on Load, so Show here reports loading.
        stateMachine.register(DismissTransition, Show, notifyShowErrorLoading)
    }
}
