package com.drabenex.xmediator.core.domain.segmentation.impressions;

import java.util.LinkedHashSet;

import kotlin.coroutines.Continuation;

/**
 * Batch operations on sets of ids. LinkedHashSet keeps insertion order and drops duplicates.
 */
public interface ImpressionSetStore {
    Object countIds(LinkedHashSet linkedHashSet, Continuation continuation);

    Object deleteIds(LinkedHashSet linkedHashSet, Continuation continuation);

    Object findIds(LinkedHashSet linkedHashSet, Continuation continuation);

    Object insertIds(LinkedHashSet linkedHashSet, Continuation continuation);

    Object updateIds(LinkedHashSet linkedHashSet, Continuation continuation);
}
