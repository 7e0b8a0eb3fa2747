package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadedWaterfall

/**
 * Keeps per-ad timing and identity so impression, click, error and close events all report the
 * same load result and durations.
 */
internal class AdLifecycleTracker(
    private val waterfallResultProvider: LoadedWaterfall,
    private val notifierService: LoadResultNotifier,
    private val timeProvider: TimeProvider,
    private val readinessTracker: AdReadinessTracker?,
    private val adsEventsTracker: TrackingServices,
    private val loadedAdObjectTracker: AdOpportunityTracker,
) {

    /**
     * Set by the caller before setAdInstanceId; while null, load, shown and loaded times are never
     * recorded and stay at their defaults.
     */
    internal var loadStartTime: Long? = null

    private var shownTime: Long? = null
    private var loadDuration: Long = 0
    private var displayDuration: Long = 0
    private var adInstanceId: String? = null

    private var impressionInfo: AdapterImpressionInfo? = null
    /**
     * Starts at 0 and is never changed here, so it is passed as timeToShow unchanged on every
     * event.
     */
    private var clickCount: Long? = 0
    /**
     * Stays null until the first impression error; later errors reuse that first value.
     */
    private var errorDuration: Long? = null
    private var loadedAt: Long = 0

    fun trackImpression(impressionInfo: AdapterImpressionInfo?): String {
        this.impressionInfo = impressionInfo
        val waterfallResult = waterfallResultProvider.loadResult
        val loadResult =
            waterfallResult.withImpressionInfo(info = this.impressionInfo)

        adsEventsTracker.trackAdNetworkInfo(
            loadResult,
            adInstanceId,
        )

        // Only a String value under "creative_type" is forwarded; any other type becomes null.
        val creativeType =
            impressionInfo?.extras?.get("creative_type")
                ?.let { it as? String }

        return notifierService
            .trackResult(
                loadResult = loadResult,
                timeToLoad = loadDuration,
                readinessRecord = readinessTracker?.toReport(),
                adInstanceId = adInstanceId,
                timeToShow = clickCount,
                showDelay = errorDuration,
                creativeType = creativeType,
            )
    }

    fun trackClick() {
        val loadResult =
            waterfallResultProvider
                .loadResult
                .withImpressionInfo(info = this.impressionInfo)
        notifierService
            .trackClick(loadResult = loadResult, timeToLoad = loadDuration, adInstanceId = adInstanceId, timeToShow = clickCount, showDelay = errorDuration)
    }

    fun trackImpressionError(showError: ShowError) {
        // Measured from loadedAt, so if setAdInstanceId never ran with a start time this equals
        // the current clock value.
        if (errorDuration == null) {
            errorDuration = timeProvider.nowMillis() - loadedAt
        }
        val loadResult =
            waterfallResultProvider
                .loadResult
                .withImpressionInfo(info = this.impressionInfo)
        notifierService
            .trackImpressionError(
                loadResult = loadResult,
                timeToLoad = loadDuration,
                readinessRecord = readinessTracker?.toReport(),
                adInstanceId = adInstanceId,
                timeToShow = clickCount,
                showDelay = errorDuration,
                showError = showError,
            )
    }

    fun trackClosed(rewarded: Boolean? = null) {
        // Without a recorded shown time the previous displayDuration (0 by default) is reported.
        if (shownTime != null) {
            val currentDuration = timeProvider.nowMillis() - (shownTime ?: 0)
            displayDuration = currentDuration
        }
        val loadResult =
            waterfallResultProvider
                .loadResult
                .withImpressionInfo(info = this.impressionInfo)

        adsEventsTracker.trackClosed(
            loadResult.id,
            loadResult.adType,
            displayDuration,
        )

        notifierService
            .trackClose(
                loadResult = loadResult,
                timeToLoad = loadDuration,
                timeToClose = displayDuration,
                adInstanceId = adInstanceId,
                timeToShow = clickCount,
                showDelay = errorDuration,
                rewarded = rewarded,
            )
    }

    /**
     * All three timestamps share the same moment; for example a start at 1000 ms and a call at
     * 1600 ms gives loadDuration 600.
     */
    fun setAdInstanceId(id: String?) {
        adInstanceId = id
        loadStartTime?.let {
            loadDuration = timeProvider.nowMillis() - it
            shownTime = timeProvider.nowMillis()
            loadedAt = timeProvider.nowMillis()
        }
    }
}
