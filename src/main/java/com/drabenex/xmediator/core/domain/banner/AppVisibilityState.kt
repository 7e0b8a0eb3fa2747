/*
 * Turns the process lifecycle into a flow of foreground and background values that banner code can
 * collect.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Foreground/background state of the whole app, read from the process lifecycle. */
class AppVisibilityState(lifecycle: Lifecycle = ProcessLifecycleOwner.get().lifecycle) {
    /**
     * STARTED and RESUMED map to Foreground, and CREATED and below map to Background;
     * distinctUntilChanged drops the repeat when RESUMED follows STARTED, so collectors see only
     * real changes.
     */
    val visibility: Flow<AppVisibility> = lifecycle.currentStateFlow
        .map { if (it.isAtLeast(Lifecycle.State.STARTED)) AppVisibility.Foreground else AppVisibility.Background }
        .distinctUntilChanged()
}

enum class AppVisibility { Foreground, Background }

typealias AppLifecycleState = AppVisibility

typealias BannerStateProvider = AppVisibilityState
