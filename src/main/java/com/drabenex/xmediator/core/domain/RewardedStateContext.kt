/*
 * Holds a fullscreen ad's current state node plus fallback handlers for events a node rejects.
 * Nodes decide their own transitions; the context only looks up a handler for each state and event
 * pair.
 */
package com.drabenex.xmediator.core.domain

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** State machine of a fullscreen ad: the current node answers the next node for each event. */
internal class RewardedStateContext<E>(
    var state: RewardedStateNode<E>,
    val isBypassed: Boolean,
) {
    interface RewardedStateNode<E> {
        fun nextState(action: E): RewardedStateNode<E>?
    }

    /**
     * Keyed by state and event together, so registering the same pair again replaces the earlier
     * handler. Lookup depends on the nodes' equals and hashCode.
     */
    private val handlers = mutableMapOf<Pair<RewardedStateNode<E>, E>, () -> Unit>()

    fun register(state: RewardedStateNode<E>, event: E, handler: () -> Unit) {
        handlers[state to event] = handler
    }

    /** A rejected event runs the handler registered for it in that state, or is only logged. */
    fun onUnexpectedEvent(state: RewardedStateNode<E>, event: E) {
        handlers[state to event]?.invoke()
            ?: XMediatorLogger.warning(Category("STATE-MACHINE")) { "Unexpected event $event in state $state" }
    }
}
