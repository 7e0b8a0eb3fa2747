package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.domain.banner.AppLifecycleState

internal class BannerVisibilityHandler(private val owner: SnapshotUpdater) {

    fun onVisibilityChanged(state: AppLifecycleState) {
        when (state) {
            // Snapshots run in the foreground and are stopped in every other lifecycle state.
            AppLifecycleState.Foreground -> owner.start()
            else -> owner.stop()
        }
    }
}
