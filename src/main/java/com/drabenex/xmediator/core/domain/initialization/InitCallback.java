/*
 * Single-method callback that signals completion and carries no result.
 */
package com.drabenex.xmediator.core.domain.initialization;

public interface InitCallback {
    void onComplete();
}
