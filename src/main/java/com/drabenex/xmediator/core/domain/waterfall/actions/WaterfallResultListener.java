/*
 * Receives the outcome of a waterfall load: a success result, or a failure result that is reported
 * as either a failure or a cancellation.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2;

import kotlin.Unit;

public interface WaterfallResultListener {

    public abstract Unit onSuccess(LoadResult2.Success success);

    public abstract void onFailure(LoadResult2.Failure failure);

    public abstract void onCancelled(LoadResult2.Failure failure);
}
