/*
 * Builds one AdLifecycleTracker per loaded waterfall. The notifier, clock and tracking services
 * are shared by every tracker it creates, while the waterfall and readiness tracker are passed in
 * per call. The ad opportunity tracker is picked from the fields of loadedAdObjectTrackerFactory,
 * so the same factory settings apply to every tracker built here.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityEventTracker
import com.drabenex.xmediator.core.domain.tracking.adopportunity.LoadedAdObjectTrackerFactory
import com.drabenex.xmediator.core.domain.tracking.adopportunity.NoOpAdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadedWaterfall
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class AdLifecycleTrackerFactory(
    private val notifierService: LoadResultNotifier,
    private val timeProvider: TimeProvider,
    private val adsEventsTracker: TrackingServices,
    private val loadedAdObjectTrackerFactory: LoadedAdObjectTrackerFactory,
) {

    fun createTracker(
        waterfallResultProvider: LoadedWaterfall,
        readinessTracker: AdReadinessTracker?,
    ): AdLifecycleTracker {
        // Inside with, adUnitId, placementId, adType and registry are read from
        // loadedAdObjectTrackerFactory.
        val loadedAdObjectTracker =
            with(loadedAdObjectTrackerFactory) {
                val adType = adType
                // For example, with the toggle on, an interstitial gets an
                // AdOpportunityEventTracker, while a banner or native ad, or any type with the
                // toggle off, gets a tracker that does nothing.
                if (XMediatorToggles.isAdOpportunityEventTrackerEnabled && adType != AdType.BANNER && adType != AdType.NATIVE) {
                    AdOpportunityEventTracker(
                        adUnitId = adUnitId,
                        placementId = placementId,
                        adType = adType,
                        registry = registry,
                    )
                } else {
                    NoOpAdOpportunityTracker()
                }
            }

        return AdLifecycleTracker(
            waterfallResultProvider = waterfallResultProvider,
            notifierService = notifierService,
            timeProvider = timeProvider,
            readinessTracker = readinessTracker,
            adsEventsTracker = adsEventsTracker,
            loadedAdObjectTracker = loadedAdObjectTracker,
        )
    }
}
