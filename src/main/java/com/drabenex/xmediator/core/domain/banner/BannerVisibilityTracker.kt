/*
 * Reports whether a banner is on screen, both as a flow and as a state measured against a
 * viewability threshold.
 */
package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.flow.StateFlow

interface BannerVisibilityTracker {
    /**
     * StateFlow always holds a current value, so collectors get the latest visibility at once.
     */
    val beingShownFlow: StateFlow<BannerVisibility>
    fun track(threshold: ViewabilityThreshold): BannerState
}

typealias Viewable = BannerVisibilityTracker

/**
 * The only two values beingShownFlow can hold.
 */
enum class BannerVisibility { Shown, Hidden }
