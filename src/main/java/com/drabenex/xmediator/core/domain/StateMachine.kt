/*
 * Pairs a mutable current state with a callback for illegal transitions. States compute their
 * successors, and onIllegalTransition is called when next returns null.
 */
package com.drabenex.xmediator.core.domain

/** State machine whose states answer the next state for an event, or null when it is illegal there. */
internal class StateMachine<E>(
    var currentState: State<E>,
    val isDisabled: Boolean,
    private val onIllegal: (State<E>, E) -> Unit,
) {
    interface State<E> {
        fun next(event: E): State<E>?
    }

    fun onIllegalTransition(state: State<E>, event: E) = onIllegal(state, event)
}
