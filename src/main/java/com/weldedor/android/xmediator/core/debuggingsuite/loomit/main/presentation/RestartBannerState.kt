/*
 * A process-wide store holds one RestartBannerState in a StateFlow. Any screen can set it, and
 * observers receive the current value at once.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the app must restart to apply a group that was forced or reset in this session. */
enum class RestartBannerState {
    NONE,
    AFTER_FORCE_SET,
    AFTER_RESET,
}

object RestartBannerStateStore {
    private val mutableState = MutableStateFlow(RestartBannerState.NONE)

    val state: StateFlow<RestartBannerState> = mutableState

    fun setState(state: RestartBannerState) {
        mutableState.value = state
    }

    /**
     * Returns the store to NONE, the value it starts with.
     */
    fun clear() = setState(RestartBannerState.NONE)
}
