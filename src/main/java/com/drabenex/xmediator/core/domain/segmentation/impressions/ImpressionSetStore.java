/*
 * Suspending queries that aggregate stored impressions: total and average eCPM, impression count,
 * and total and average duration. Each takes a raw LinkedHashSet plus a continuation and returns
 * Object in Kotlin's suspend convention.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions;

import java.util.LinkedHashSet;

import kotlin.coroutines.Continuation;

public interface ImpressionSetStore {
    Object getTotalEcpm(LinkedHashSet linkedHashSet, Continuation continuation);

    Object getImpressionCount(LinkedHashSet linkedHashSet, Continuation continuation);

    Object getTotalDuration(LinkedHashSet linkedHashSet, Continuation continuation);

    Object getAverageDuration(LinkedHashSet linkedHashSet, Continuation continuation);

    Object getAverageEcpm(LinkedHashSet linkedHashSet, Continuation continuation);
}
