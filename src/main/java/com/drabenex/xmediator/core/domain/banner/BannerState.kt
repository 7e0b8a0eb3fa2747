/*
 * Display outcomes of a banner: idle, shown or failed.
 */
package com.drabenex.xmediator.core.domain.banner

/**
 * Each state is a singleton, so identity comparison is enough.
 */
sealed class BannerState {

    object Idle : BannerState()

    object Shown : BannerState()

    object Failed : BannerState()
}
