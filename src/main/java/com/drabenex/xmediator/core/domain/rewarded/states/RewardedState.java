/*
 * Marker interface tying rewarded ad states to RewardedStateNode, adding no members of its own.
 */
package com.drabenex.xmediator.core.domain.rewarded.states;

import com.drabenex.xmediator.core.domain.RewardedStateContext.RewardedStateNode;

public interface RewardedState<E> extends RewardedStateNode<E> {
}
