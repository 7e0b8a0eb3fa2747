/*
 * Single shared rewarded state, implementing RewardedState through its raw type with no members.
 */
package com.drabenex.xmediator.core.domain.rewarded.states;

public final class DefaultRewardedState implements RewardedState {
    public static final DefaultRewardedState INSTANCE = new DefaultRewardedState();
}
