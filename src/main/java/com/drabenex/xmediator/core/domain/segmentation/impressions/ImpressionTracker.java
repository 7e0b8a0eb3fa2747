/*
 * Adds writes to the impression aggregate queries: recording a named tracking event at a
 * timestamp, saving an impression with its id, placement, ad type, eCPM, ad space and tracking
 * lambda, and saving the initialization status. saveInitialization takes an explicit continuation;
 * the other two end with tracking-specific parameters.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions;

import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus;
import com.drabenex.xmediator.core.domain.tracking.TrackImpressionLambda;
import com.drabenex.xmediator.core.domain.tracking.TrackingEvent;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ImpressionTracker extends ImpressionSetStore {
    Object saveEvent(String name, long timestamp, TrackingEvent trackingEvent);

    Object saveImpression(String impressionId, String placementId, AdType adType, float ecpm, String appAdSpace, TrackImpressionLambda trackImpressionLambda);

    Object saveInitialization(InitStatus initStatus, Continuation<? super Unit> continuation);
}
