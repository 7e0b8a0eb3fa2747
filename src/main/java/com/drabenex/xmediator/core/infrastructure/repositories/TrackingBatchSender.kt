/*
 * Builds one network request from a domain BatchRequest and posts it through the repository's API.
 * Every BatchEvent is turned into a MergedPayload that pairs an EventDto, holding per-event
 * context, with a mediation payload DTO chosen by the payload's subtype. App, SDK and behavioral
 * stats are attached once for the whole batch. An unsuccessful response is reported only by a
 * thrown exception. The sender's state is only its two constructor arguments, so send can be
 * called again with the same input.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.tracking.TrackingEventType
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEvent
import com.drabenex.xmediator.core.domain.tracking.batch.BatchPayload
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.infrastructure.dto.AdOpportunityDto
import com.drabenex.xmediator.core.infrastructure.dto.AdOpportunityRecordDto
import com.drabenex.xmediator.core.infrastructure.dto.AdReadinessReportDto
import com.drabenex.xmediator.core.infrastructure.dto.AdResultMapper
import com.drabenex.xmediator.core.infrastructure.dto.BatchRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.BehavioralStatsMapper
import com.drabenex.xmediator.core.infrastructure.dto.CachedInstanceDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.EventDto
import com.drabenex.xmediator.core.infrastructure.dto.MediationEventDto
import com.drabenex.xmediator.core.infrastructure.dto.MergedPayload
import com.drabenex.xmediator.core.infrastructure.dto.ShowErrorDto
import com.drabenex.xmediator.core.infrastructure.dto.TemporaryConstantsDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.notification.NotificationDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfo
import com.drabenex.xmediator.core.infrastructure.dto.toSnapshotDto

/**
 * The batch is fixed at construction, and deps is used only for its api.
 */
internal class TrackingBatchSender(private val deps: BatchEventsRepository, private val batch: BatchRequest) {

    suspend fun send() {
        // Events keep the order of batch.events. Each event's elapsed time is measured against the
        // single batch timestamp.
        val merged = batch.events.map { entry ->
            MergedPayload(mapEvent(entry, batch.timestamp), mapPayload(entry.payload, entry.event))
        }
        val batchDto = BatchRequestDto(
            events = merged,
            info = batch.appDetails.toAppDto(),
            sdk = batch.appDetails.toSdkInfo(),
            stats = BehavioralStatsMapper.fromDomain(batch.behavioralStatsReportTimeSeries),
            isTest = batch.test,
            verbose = batch.verbose,
        )
        // A non-successful response becomes an exception that carries the response code. A
        // successful response body is not read.
        val response = deps.api.sendBatch(batchDto)
        if (!response.isSuccessful) throw Exception("Error sending batch. Request failed: code = ${response.code()}")
    }

    /**
     * elapsedMs is how long before the batch timestamp the event happened. For example, a batch at
     * 10_000 and an event at 7_500 give 2_500. The session-scope field stays null when the event
     * has no session scope.
     */
    private fun mapEvent(event: BatchEvent, batchTimestamp: Long) = EventDto(
        id = event.id,
        name = event.event.value,
        elapsedMs = batchTimestamp - event.timestamp,
        sessionId = event.sessionId,
        userProperties = UserPropertiesDto.fromDomain(event.userProperties),
        device = DeviceDto.fromDomain(event.device),
        consent = ConsentDto.fromDomain(event.consent),
        lts = event.globalStatsReport.lifetimeStatsReport.toSnapshotDto(),
        sns = event.sessionScope?.let(NotificationDto::fromDomain),
    )

    /**
     * Only the Waterfall branch reads eventType.
     */
    private fun mapPayload(payload: BatchPayload, eventType: TrackingEventType) = when (payload) {
        is BatchPayload.Waterfall -> {
            // The winning instance is the payload's own winner if one was set, otherwise the
            // result's first success. Only when neither exists is the field null.
            val r = payload.result
            // When adSpace is present, it is added to the custom properties under app_ad_space and
            // replaces any existing entry with that key. The lifecycle load time uses the recorded
            // loadTime if there is one. Otherwise it is the time since startTime at the moment of
            // mapping, so a start of 1_000 and a now of 4_200 give 3_200.
            MediationEventDto.Waterfall(
                placementId = payload.placementId,
                lifecycleId = r.adLifecycle.lifecycleId,
                waterfallId = r.waterfallId,
                waterfallResultType = TemporaryConstantsDto.ILRD,
                extraInstances = emptyList(),
                extraInstanceType = TemporaryConstantsDto.BASIC,
                discardedCachedInstances = payload.discardedCachedInstances?.map {
                    // A null list of discarded cached instances stays null rather than becoming an
                    // empty list.
                    CachedInstanceDto(it.id, it.lossEcpm, it.notifyParams)
                },
                waterfallInfoDto = WaterfallInfoDto(r.waterfallInfo.cacheInfo),
                customEventProperties = payload.adSpace?.let { r.customProperties.all + mapOf("app_ad_space" to it) } ?: r.customProperties.all,
                type = payload.type.value,
                stats = payload.stats,
                notifyParams = r.notifyParams ?: emptyMap(),
                showDetails = payload.showDetails?.let { details ->
                    val reason = when (val error = details.showError) {
                        is ShowError.Capped -> "capped_" + error.ruleId
                        is ShowError.ShowFailed -> "show_failed_" + when {
                            // A show failure reason is built from the adapter code and the error
                            // name. For example, code 3 with name timeout gives
                            // show_failed_3_timeout, code 3 alone gives show_failed_3, and neither
                            // gives show_failed_null. A capped error with rule r1 gives capped_r1.
                            error.adapterCode != null && error.errorName != null -> "${error.adapterCode}_${error.errorName}"
                            error.adapterCode != null -> error.adapterCode.toString()
                            else -> error.errorName ?: "null"
                        }
                        is ShowError.NotRequested -> "not_requested"
                        is ShowError.Loading -> "loading"
                        is ShowError.NoLongerAvailable -> "no_longer_available"
                        is ShowError.AlreadyUsed -> "already_used"
                        // With no show error, the reason is null, but the timing and creative
                        // fields are still sent.
                        null -> null
                    }
                    ShowErrorDto(
                        forced = details.closeForced,
                        showDelay = details.showDelay,
                        showTime = details.timeToShow,
                        closeTime = details.timeToClose,
                        reason = reason,
                        creativeType = details.creativeType,
                    )
                },
                lifecycleScope = AdOpportunityRecordDto(
                    AdOpportunityDto(
                    readinessReport = payload.adReadinessReport?.let { report ->
                        AdReadinessReportDto(
                            readyChecks = report.readyChecks,
                            notReadyChecks = report.notReadyChecks,
                            failToShows = report.failToShows,
                            timeUntilFirstCheck = report.timeUntilFirstCheck?.inWholeMilliseconds,
                            timeUntilLastCheck = report.timeUntilLastCheck?.inWholeMilliseconds,
                        )
                    },
                    timeToLoadS2S = payload.showDetails?.timeToLoad,
                    ),
                    null,
                    r.adLifecycle.loadTime ?: (r.adLifecycle.timeProvider.now() - r.adLifecycle.startTime),
                    r.adLifecycle.attempt,
                ),
                swapped = r.swapped,
                waterfall = when (eventType) {
                    // The full instance list is sent only for MatchedRequest and UnmatchedRequest
                    // events, and only the timed outcomes in it are kept. Every other event type
                    // sends null.
                    TrackingEventType.MatchedRequest, TrackingEventType.UnmatchedRequest -> r.instances
                        .filterIsInstance<InstanceOutcome.TimedOutcome>()
                        .map { AdResultMapper.toDto(it) }

                    else -> null
                },
                // The position is only reported when no winner instance was set on the payload
                waterfallPosition = if (payload.winnerInstance == null) r.successPosition else null,
                winningInstance = (payload.winnerInstance ?: r.firstSuccess)?.let { AdResultMapper.toDto(it) },
            )
        }

        is BatchPayload.AdOpportunity -> MediationEventDto.AdOpportunity(
            type = payload.adType.value,
            adSpace = payload.adSpace,
            isReady = payload.isReady,
            isCapped = payload.isCapped,
            placementsReady = payload.placementsReady,
            activeRuleIds = payload.activeRuleIds,
        )
    }
}
