/*
 * Builds a ViewerEvent from the caller's ids and type, the payload's fields and the current time,
 * then hands it to the event viewer repository. A global toggle is checked first, and then two
 * repository checks decide whether the event is kept.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

/**
 * Action to save a new viewer event to the repository.
 *
 * The event is only saved while the event viewer is enabled and either the debugging suite
 * was opened or the device is a test device.
 */
internal class SaveViewerEvent(
    private val timeProvider: TimeProvider,
    private val eventViewerRepository: EventViewerRepository,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) {
    @Suppress("NestedBlockDepth")
    suspend fun execute(
        uuid: String,
        lifecycleId: String,
        type: ViewerEvent.Type,
        payload: EventPayload,
    ) {
        // With the toggle off, the method returns before any repository is queried or the time is
        // read.
        if (!XMediatorToggles.isDebuggingSuiteEventViewerEnabled) return

        // Branches are tried in order, so isTestDevice is only queried when
        // wasDebuggingSuiteOpened returns false. At most one branch runs, so an event is saved
        // once even when both checks hold. When neither holds, the event is silently dropped.
        when {
            debuggingSuiteRepository.wasDebuggingSuiteOpened() -> {
                // The timestamp comes from timeProvider when the event is saved, not from the
                // payload. Arguments are passed by position, so their order must match
                // ViewerEvent's constructor.
                val event =
                    ViewerEvent(
                        timeProvider.now(),
                        payload.sessionId,
                        payload.placementId,
                        uuid,
                        lifecycleId,
                        type,
                        payload.adType,
                        payload.loadResult,
                        payload.showDetails,
                    )
                eventViewerRepository.saveEvent(event)
            }

            // This branch builds the same event as the branch above. It only differs in the
            // condition that reaches it.
            testDeviceSettingsRepository.isTestDevice() -> {
                val event =
                    ViewerEvent(
                        timeProvider.now(),
                        payload.sessionId,
                        payload.placementId,
                        uuid,
                        lifecycleId,
                        type,
                        payload.adType,
                        payload.loadResult,
                        payload.showDetails,
                    )
                eventViewerRepository.saveEvent(event)
            }
        }
    }
}
