/*
 * Builds BatchEvent instances from a caller's event type and payload, plus the current context
 * read from injected services: user properties, consent, session scope, a global stats report and
 * device info. Each createEvent call reads these sources at that moment, so an event shows the
 * state when it was created. App details are fixed at construction and shared by every event.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.tracking.TrackingEventType
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import java.util.UUID

internal class BatchEventFactory(
    private val uuidGenerator: UuidGenerator,
    private val userPropertiesService: UserPropertiesService,
    private val consentRepository: ConsentRepository3,
    private val sessionScopeReporter: SessionScopeFactory,
    private val globalStatsReporter: SessionTracker,
    private val deviceProvider: DeviceProvider,
    private val appDetails: AppDetails,
) {
    /**
     * Read on each createEvent call; its appId fills the event's sessionId field.
     */
    private val sessionParamsRepository = InitRepository
    /**
     * Timestamps come from this SystemTimeProvider created here, so the constructor cannot supply
     * a different clock.
     */
    private val timeProvider: TimeProvider2 = SystemTimeProvider()

    /**
     * A null id makes the event get a new random UUID string. A non-null id is kept as given.
     */
    @Suppress("LongParameterList")
    suspend fun createEvent(
        id: String?,
        event: TrackingEventType,
        payload: BatchPayload,
    ): BatchEvent {
        // The global stats report is always built with the SDK_EVENT reason, whatever the event
        // type.
        return BatchEvent(
            id = id ?: UUID.randomUUID().toString(),
            event = event,
            timestamp = timeProvider.now(),
            sessionId = sessionParamsRepository.appId,
            userProperties = userPropertiesService.userProperties,
            consent = consentRepository.getConsent(),
            sessionScope = sessionScopeReporter.buildSessionScope(),
            globalStatsReport = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.SDK_EVENT),
            device = deviceProvider.getDevice(),
            appDetails = appDetails,
            payload = payload
        )
    }
}
