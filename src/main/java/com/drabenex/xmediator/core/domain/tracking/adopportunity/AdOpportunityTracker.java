/*
 * Records one ad opportunity event as a Kotlin suspend call, so callers pass a continuation and
 * get an Object back.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AdOpportunityTracker {

    public abstract Object track(AdOpportunityEvent adOpportunityEvent, Continuation<? super Unit> continuation);
}
