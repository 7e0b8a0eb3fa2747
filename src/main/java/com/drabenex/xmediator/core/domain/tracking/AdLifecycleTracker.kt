package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadedWaterfall
import com.drabenex.xmediator.core.utils.LoadPerceivedStopWatch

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
     * Time from fill to show, set by the caller through showedTime; passed as timeToShow on
     * every event.
     */
    private var clickCount: Long? = null
    /**
     * Stays null until the first impression error; later errors reuse that first value.
     */
    private var errorDuration: Long? = null
    private var loadedAt: Long = 0

    // Fullscreen controllers set these: the ad space of the show, the perceived load time, the fill
    // time showDelay is measured from, and the time from fill to show.
    var currentAdSpace: String?
        get() = adInstanceId
        set(value) { adInstanceId = value }
    var currentLoadPerceivedTime: Long?
        get() = loadDuration
        set(value) { loadDuration = value ?: 0 }
    var perceivedLoadFinishTime: Long?
        get() = loadedAt
        set(value) { loadedAt = value ?: 0 }
    var showedTime: Long?
        get() = clickCount
        set(value) {
            clickCount = value
            shownTime = timeProvider.nowMillis()
        }
    val clock: TimeProvider get() = timeProvider
    val loadFinishTime: Long = timeProvider.nowMillis()

    /**
     * The loaded ad object tracker: fullscreen controllers start it when the ad fills and stop it
     * when the ad is shown or destroyed, so ad opportunities count the ad as ready only meanwhile.
     */
    val userInteractionGuard: AdOpportunityTracker get() = loadedAdObjectTracker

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

    // Native and banner loaders report their load timing through these.
    fun trackLoadPerceivedEvent(stopWatch: LoadPerceivedStopWatch) {
        loadDuration = stopWatch.stop()
    }

    fun trackLoadStart() {
        loadStartTime = timeProvider.nowMillis()
    }

    fun trackLoadFinish() {
        loadedAt = timeProvider.nowMillis()
    }

    // A banner is on screen from now; perceivedLoad, when known, is its load time as the publisher saw it.
    fun trackShowStarted(perceivedLoad: Long?) {
        perceivedLoad?.let { loadDuration = it }
        loadedAt = timeProvider.nowMillis()
        shownTime = loadedAt
    }

    fun onEarnedReward() {
        val loadResult = waterfallResultProvider.loadResult.withImpressionInfo(info = this.impressionInfo)
        notifierService.trackEarnedReward(loadResult, loadDuration, adInstanceId, clickCount, errorDuration)
    }

    // A show refused by capping is tracked as an impression error of that ad space.
    fun trackCappedShow(showError: ShowError, adSpace: String?) {
        adInstanceId = adSpace
        trackImpressionError(showError)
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

    /**
     * An ad that could not be shown is tracked as an impression error.
     */
    fun notifyFailedToShow(showError: ShowError) = trackImpressionError(showError)

    fun trackClosed(forced: Boolean? = null) {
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
                closeForced = forced,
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
