/*
 * Events that drive transitions between the rewarded states.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

/** Events fed to the fullscreen state machine by FullscreenAdController. */
internal enum class RewardedEvent {
    Load, Fill, NoFill, RequestFailed, Show, FailedToShow, Dismissed, Destroy
}
