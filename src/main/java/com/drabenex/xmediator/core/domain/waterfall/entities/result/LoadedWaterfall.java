/*
 * Java interface with a single getter, which Kotlin reads as the property loadResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result;

// A finished waterfall as seen by the ad controllers and trackers: its current load result.
public interface LoadedWaterfall {
    InternalLoadResult getLoadResult();
}
