/*
 * Reports each ad lifecycle step through two channels: filtered batch tracking events and
 * debugging-suite viewer events. Each public track method builds a ShowDetails and hands a
 * payload-building block to launchTracking. It then reports the same step as a viewer event
 * through notifyEvent and saveEvent. Both paths launch their work in one coroutine scope on the
 * main dispatcher instead of running it in the caller. Discarded cached instances are drained from
 * their repository on the calling thread before launch, and they reach the payload builder inside
 * its block.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEventFactory
import com.drabenex.xmediator.core.domain.tracking.batch.BatchPayload
import com.drabenex.xmediator.core.domain.tracking.batch.BatchProcessor
import com.drabenex.xmediator.core.domain.tracking.batch.ResultTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedInstancesRepository
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * payloadFactory is public because the Track* helper classes reach it through the notifier they
 * are given. The constructor uuid tags viewer events. Batch events instead use loadResult.id for
 * show events and null for request events.
 */
internal class LoadResultNotifier(
    val payloadFactory: ResultTracker,
    private val eventFilter: AdTracking,
    private val batchNotifierService: BatchProcessor,
    private val batchEventFactory: BatchEventFactory,
    private val eventPayloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    private val uuid: String?,
    private val discardedCachedInstancesRepository: DiscardedInstancesRepository,
    uuidGenerator: UuidGenerator,
    coroutineDispatchers: CoroutineDispatchers
) {

    /**
     * Every launch in this class goes through this scope, so batch processing and viewer saves run
     * in coroutines on the main dispatcher and the public methods do not wait for them.
     */
    private val scope = CoroutineScope(coroutineDispatchers.main)

    /**
     * Maps a tracking type to its viewer type and keys the event by the load result's lifecycle
     * id; Close becomes Closed, and the other listed types keep their names.
     */
    private fun notifyEvent(
        eventType: TrackingEventType,
        loadResult: InternalLoadResult,
        showDetails: ShowDetails?
    ) {
        val adInstanceId = loadResult.adLifecycle.lifecycleId

        val type = when (eventType) {
            TrackingEventType.MatchedRequest -> ViewerEvent.Type.MatchedRequest
            TrackingEventType.UnmatchedRequest -> ViewerEvent.Type.UnmatchedRequest
            TrackingEventType.Impression -> ViewerEvent.Type.Impression
            TrackingEventType.ImpressionError -> ViewerEvent.Type.ImpressionError
            TrackingEventType.EarnedReward -> ViewerEvent.Type.EarnedReward
            TrackingEventType.Clicked -> ViewerEvent.Type.Clicked
            TrackingEventType.Close -> ViewerEvent.Type.Closed
            else -> {
                null
            }
        }

        saveEvent(uuid, adInstanceId, type, eventPayloadFactory.build(loadResult, showDetails))
    }

    /**
     * Nothing is saved when eventType is null. A null uuid or instance id reaches saveViewerEvent
     * as an empty string, converted inside the launched coroutine.
     */
    private fun saveEvent(
        uuid: String?,
        adInstanceId: String?,
        eventType: ViewerEvent.Type?,
        payload: EventPayload
    ) {
        eventType ?: return
        scope.launch {
            saveViewerEvent.execute(uuid.orEmpty(), adInstanceId.orEmpty(), eventType, payload)
        }
    }

    /**
     * Runs the whole batch path in one coroutine: filter check, then the suspending payload block,
     * then event creation with the given uuid, then processing. The filter is checked here even
     * when the caller already checked it before draining.
     */
    private fun launchTracking(
        eventType: TrackingEventType,
        uuid: String?,
        function: suspend () -> BatchPayload
    ) {
        scope.launch {
            // The payload is only built for event types the filter accepts
            val shouldTrack = eventFilter.allows(eventType)
            if (shouldTrack.not()) return@launch
            val payload = function()
            val event = batchEventFactory.createEvent(uuid, eventType, payload)
            batchNotifierService.process(event)
        }
    }

    /**
     * Tracks an impression with the readiness report and the instances discarded since the last
     * request; returns the impression id, which is the load result id.
     */
    fun trackResult(
        loadResult: InternalLoadResult,
        timeToLoad: Long,
        readinessRecord: AdReadinessReport?,
        adInstanceId: String?,
        timeToShow: Long?,
        showDelay: Long?,
        creativeType: String?,
    ): String {
        // A null timeToShow is stored as 0; for example, timeToShow = null and timeToLoad = 1200
        // give ShowDetails(timeToShow = 0, timeToLoad = 1200).
        val showDetails = ShowDetails(showDelay = showDelay, timeToShow = timeToShow ?: 0, timeToLoad = timeToLoad, creativeType = creativeType)
        // Draining empties the repository, so it happens only when the impression passes the
        // filter; otherwise the instances stay for a later event. The list is taken now, before
        // the coroutine runs.
        val cachedInstances = if (eventFilter.allows(TrackingEventType.Impression)) discardedCachedInstancesRepository.drainAll() else null
        launchTracking(TrackingEventType.Impression, loadResult.id) {
            // orEmpty turns a null list into an empty one. When the list is null, the filter
            // rejected the event, so this block does not run.
            TrackReadinessLambda(this, loadResult, showDetails, readinessRecord, adInstanceId, cachedInstances.orEmpty())()
        }
        // The viewer event is saved whether or not the batch filter accepts the impression.
        notifyEvent(TrackingEventType.Impression, loadResult, showDetails)
        return loadResult.id
    }

    fun trackClick(loadResult: InternalLoadResult, timeToLoad: Long, adInstanceId: String?, timeToShow: Long?, showDelay: Long?) {
        // Clicks carry no creative type, no readiness report and no discarded instances.
        val showDetails = ShowDetails(showDelay = showDelay, timeToShow = timeToShow ?: 0, timeToLoad = timeToLoad)
        launchTracking(TrackingEventType.Clicked, loadResult.id) { TrackShowLambda(this, loadResult, showDetails, adInstanceId)() }
        notifyEvent(TrackingEventType.Clicked, loadResult, showDetails)
    }

    fun trackImpressionError(
        loadResult: InternalLoadResult,
        timeToLoad: Long,
        readinessRecord: AdReadinessReport?,
        adInstanceId: String?,
        timeToShow: Long?,
        showDelay: Long?,
        showError: ShowError,
    ) {
        // The show error travels inside ShowDetails. Impression errors never drain the repository
        // and always send an empty instance list.
        val showDetails = ShowDetails(showDelay = showDelay, timeToShow = timeToShow ?: 0, showError = showError, timeToLoad = timeToLoad)
        launchTracking(TrackingEventType.ImpressionError, loadResult.id) {
            TrackReadinessLambda(this, loadResult, showDetails, readinessRecord, adInstanceId, emptyList())()
        }
        notifyEvent(TrackingEventType.ImpressionError, loadResult, showDetails)
    }

    fun trackEarnedReward(loadResult: InternalLoadResult, timeToLoad: Long, adInstanceId: String?, timeToShow: Long?, showDelay: Long?) {
        val showDetails = ShowDetails(showDelay = showDelay, timeToShow = timeToShow ?: 0, timeToLoad = timeToLoad)
        launchTracking(TrackingEventType.EarnedReward, loadResult.id) { TrackEarnedRewardEvent(this, loadResult, showDetails, adInstanceId)() }
        notifyEvent(TrackingEventType.EarnedReward, loadResult, showDetails)
    }

    fun trackClose(
        loadResult: InternalLoadResult,
        timeToLoad: Long,
        timeToClose: Long,
        adInstanceId: String?,
        timeToShow: Long?,
        showDelay: Long?,
        closeForced: Boolean?,
    ) {
        // Of the methods here, only close records timeToClose and closeForced.
        val showDetails = ShowDetails(showDelay = showDelay, timeToShow = timeToShow ?: 0, timeToClose = timeToClose, timeToLoad = timeToLoad, closeForced = closeForced)
        launchTracking(TrackingEventType.Close, loadResult.id) { TrackShowAltLambda(this, loadResult, showDetails, adInstanceId)() }
        notifyEvent(TrackingEventType.Close, loadResult, showDetails)
    }

    fun notifyRequest(matchedInstance: InstanceOutcome.Success?, lastLoadResult: InternalLoadResult) {
        // Any non-null matched instance gives MatchedRequest, and null gives UnmatchedRequest.
        val eventType = matchedInstance?.let { TrackingEventType.MatchedRequest } ?: TrackingEventType.UnmatchedRequest
        val cachedInstances = if (eventFilter.allows(eventType)) discardedCachedInstancesRepository.drainAll() else null
        // Request events carry no uuid. Unlike notifyLoadResult, this method saves no viewer
        // event.
        launchTracking(eventType, uuid = null) {
            payloadFactory.track(
                result = lastLoadResult,
                matchedInstance = matchedInstance,
                cachedInstances = cachedInstances
            )
        }
    }

    fun notifyLoadResult(loadResult: InternalLoadResult) {
        // The match is decided by loadResult.hasNetwork instead of by an instance; for example,
        // hasNetwork = false gives UnmatchedRequest for both the batch event and the viewer event.
        val eventType = if (loadResult.hasNetwork) TrackingEventType.MatchedRequest else TrackingEventType.UnmatchedRequest
        val cachedInstances = if (eventFilter.allows(eventType)) discardedCachedInstancesRepository.drainAll() else null
        launchTracking(eventType, uuid = null) {
            payloadFactory.track(
                result = loadResult,
                cachedInstances = cachedInstances
            )
        }
        // No show details are passed, so the viewer payload is built from the load result alone.
        notifyEvent(eventType, loadResult, null)
    }

    /**
     * The load result may be null. The viewer event is then saved with an empty instance id and an
     * empty-argument payload.
     */
    fun notifyDestroyed(loadResult: InternalLoadResult?) {
        val adInstanceId = loadResult?.adLifecycle?.lifecycleId
        saveEvent(uuid, adInstanceId, ViewerEvent.Type.Destroyed, eventPayloadFactory.build())
    }

    /**
     * A waterfall request that failed is saved as a FailedRequest viewer event carrying its HTTP
     * error.
     */
    fun notifyFailedRequest(adInstanceId: String?, error: WaterfallResult.RequestError) {
        saveEvent(uuid, adInstanceId, ViewerEvent.Type.FailedRequest, eventPayloadFactory.build(httpError = error.httpError))
    }

    /**
     * Saves any viewer type with a no-argument payload. It bypasses both the tracking-type mapping
     * and the batch path.
     */
    fun notifyViewerEvent(adInstanceId: String?, type: ViewerEvent.Type) {
        saveEvent(uuid, adInstanceId, type, eventPayloadFactory.build())
    }

    /**
     * Created and Loading carry a null instance id, which saveEvent stores as an empty string.
     */
    fun notifyAdCreated() = notifyViewerEvent(null, ViewerEvent.Type.Created)

    fun notifyLoading() = notifyViewerEvent(null, ViewerEvent.Type.Loading)

    /**
     * The uuid parameter shadows the constructor uuid, so this event is tagged with the caller's
     * value.
     */
    fun notifyAdReceivedFromBuffer(uuid: String, loadResult: InternalLoadResult) {
        saveEvent(uuid, loadResult.adLifecycle.lifecycleId,
            ViewerEvent.Type.AdReceivedFromBuffer, eventPayloadFactory.build(loadResult))
    }
}
