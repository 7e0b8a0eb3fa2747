/*
 * Exposes a state flow of banner visibility and turns a viewability threshold into a banner state.
 */
package com.drabenex.xmediator.core.domain.banner;

import kotlinx.coroutines.flow.StateFlow;

public interface BannerVisibilityTracker {
    StateFlow<BannerVisibility> getBeingShownFlow();
    BannerState track(ViewabilityThreshold threshold);
}
