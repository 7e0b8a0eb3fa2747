/*
 * Applies a capping config as a Kotlin suspend call that takes a continuation and returns an
 * Object result or a suspension marker.
 */
package com.drabenex.xmediator.core.domain.capping.domain.initializer;

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface CappingInitializer {
    Object initialize(CappingConfig capping, Continuation<? super Unit> continuation);
}
