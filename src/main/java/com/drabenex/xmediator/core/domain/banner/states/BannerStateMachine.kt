/*
 * Load state machine of a banner: events move it between the states below, and the callback logs a
 * warning for any event a state rejects by returning null.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

internal enum class BannerEvent { Load, Fill, NoFill, RequestFailed, Destroy }

/** Banner states: any but Destroyed may load again; only Destroy leads to Destroyed. */
internal enum class BannerLoadState : StateMachine.State<BannerEvent> {
    Idle, Loading, Loaded, Failed, Destroyed;

    /**
     * Order matters: Destroyed is checked first so nothing leaves it, then Load and Destroy are
     * checked so they work from any other state.
     */
    override fun next(event: BannerEvent): StateMachine.State<BannerEvent>? = when {
        this == Destroyed -> null
        event == BannerEvent.Load -> Loading
        event == BannerEvent.Destroy -> Destroyed
        // Result events count only while Loading, so Fill in Idle gives null; from Loading, Fill
        // gives Loaded and NoFill or RequestFailed gives Failed.
        this != Loading -> null
        event == BannerEvent.Fill -> Loaded
        else -> Failed
    }
}

internal class BannerStateMachine(logger: () -> AdTypeLogger) {
    /**
     * logger is a function called only when a rejected transition is logged.
     */
    val machine = StateMachine(BannerLoadState.Idle, isDisabled = false) { state: StateMachine.State<BannerEvent>, event: BannerEvent ->
        logger().log(Level.WARN) { "Illegal banner transition: $event in state $state" }
    }
}
