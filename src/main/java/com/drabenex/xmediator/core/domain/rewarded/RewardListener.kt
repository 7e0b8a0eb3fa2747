/*
 * Callback for rewards; onEarnReward carries no amount or type.
 */
package com.drabenex.xmediator.core.domain.rewarded

/** Receives the reward earned on a rewarded adapter. */
interface RewardListener {
    fun onEarnReward()
}
