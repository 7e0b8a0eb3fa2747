/*
 * Carries the cached rewarded holder that ApplovinRewardedAdapter delegates to.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class RewardedParams(
    val rewarded: MaxCachedRewarded,
)
