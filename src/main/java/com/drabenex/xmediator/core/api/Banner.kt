package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName

/**
 * True if the viewability configuration asks for the network callback, or the toggle enables
 * network-side banner impression tracking for this result's network; a missing configuration falls
 * back to the toggle alone.
 */
internal fun InternalLoadResult.useNetworkCallback(): Boolean = viewabilityConfiguration?.useNetworkCallback == true
    || XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(getNetworkName())
