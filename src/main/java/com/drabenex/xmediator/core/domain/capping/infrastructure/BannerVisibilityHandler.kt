package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.domain.banner.AppLifecycleState

internal class BannerVisibilityHandler(private val owner: SnapshotUpdater) {

    fun onVisibilityChanged(state: AppLifecycleState) {
        when (state) {
            // Snapshots are stopped in the foreground and run in every other lifecycle state.
            AppLifecycleState.Foreground -> owner.stop()
            else -> owner.start()
        }
    }
}
