/*
 * Loads a native ad for a placement through the ad provider service and, on success, tracks the
 * load and bundles the result into a WaterfallLoadedContext. Failures pass straight through as the
 * provider's WaterfallResult, so no tracking happens on that path.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.LoadPerceivedStopWatch
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger

internal class NativeAdLoader(
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdLifecycleTrackerFactory,
    private val adProviderService: AdProviderService,
) {
    /**
     * Each loader instance has one stopwatch, and every call to load restarts it.
     */
    private val loadPerceivedStopWatch = LoadPerceivedStopWatch()

    suspend fun load(placementId: String): Either<WaterfallResult, WaterfallLoadedContext> {
        // The stopwatch starts before the provider call, so the perceived time covers the whole
        // provider request.
        loadPerceivedStopWatch.start()

        // The request always carries an empty CustomProperties, so no caller properties reach the
        // provider.
        return when (val result = adProviderService.load(
            AdRequest(placementId, CustomProperties())
        )) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val waterfallLoaded = result.value
                // The tracker is built from the loaded result, so it exists only on success; its
                // second argument is always null here.
                val adNotifier = adNotifierProvider.createTracker(waterfallLoaded, null)
                // Load start and finish are recorded back to back, after the provider load has
                // already returned, and just after the perceived-time event.
                adNotifier.trackLoadPerceivedEvent(loadPerceivedStopWatch)
                adNotifier.trackLoadStart()
                adNotifier.trackLoadFinish()
                WaterfallLoadedContext(
                    adTypeLogger = adTypeLogger,
                    waterfallLoaded = waterfallLoaded,
                    adNotifier = adNotifier
                ).success()
            }
        }
    }
}
