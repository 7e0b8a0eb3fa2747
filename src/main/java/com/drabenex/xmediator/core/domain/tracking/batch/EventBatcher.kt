/*
 * Collects tracking events and sends them in batches. process adds each event to a shared
 * concurrent set. It flushes right away when the event is a configured trigger or the set size
 * reaches a multiple of maxSize; otherwise it arms one idle timer that flushes after
 * maxIdleMillis. flush swaps the set for an empty one in one atomic step, builds a BatchRequest
 * from the taken events and sends it on a background coroutine. When a send fails, its events go
 * back into the set and the timer is armed again.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.android.xmediator.device_properties.device.software.ErrorMessages
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.buffer.utils.DelayedBuffer
import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.eitherNet
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStatsService
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.infrastructure.repositories.BatchEventsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.TrackingBatchSender
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class EventBatcher(
    private val configuration: BatchNotifierConfiguration,
    private val notifierRepository: BatchEventsRepository,
    private val batchRequestFactory: BatchRequestFactory,
    private val dispatchers: CoroutineDispatchers,
    private val behavioralStatsService: BehavioralStatsService
) : BatchProcessor {
    private val timeProvider = SystemTimeProvider()
    /**
     * SupervisorJob keeps one failed send coroutine from cancelling the scope, so later sends can
     * still be launched on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.background)
    /**
     * Pending idle timer, or null when none is armed; flush clears it and scheduleFlush creates it
     * only when it is null.
     */
    private var delayedBuffer: DelayedBuffer? = null
    /**
     * Wrapped in an AtomicReference so flush can take the whole set and leave an empty one in a
     * single step; events added after that land in the new set.
     */
    private val events = AtomicReference(ConcurrentSkipListSet<BatchEvent>())

    override fun process(event: BatchEvent) {
        XMediatorLogger.info(tag) {
            appendingEventMessage(event)
        }

        val trackingEvent = event.event
        events.get().add(event)

        // A trigger event counts only if banner triggers are not ignored or the ad is not a banner
        when (val payload = event.payload) {
            is BatchPayload.AdOpportunity -> {
                val type = payload.adType
                // With ignoreBanTriggers true, a trigger event whose ad type is BANNER does not
                // count as triggered and waits for the size check or the timer.
                val triggered = configuration.triggers.contains(trackingEvent) &&
                    (!configuration.ignoreBanTriggers || type != AdType.BANNER)
                // Size is read after the add, so with maxSize 20 the 20th, 40th and later
                // multiples flush; an event the set already holds is not added again and does not
                // raise the size.
                val conditionsMet = triggered || events.get().size % configuration.maxSize == 0

                if (!conditionsMet) {
                    scheduleFlush()
                } else {
                    XMediatorLogger.info(tag) {
                        conditionMetMessage()
                    }

                    flush()
                }
            }

            is BatchPayload.Waterfall -> {
                val type = payload.type
                // Same trigger rule as for ad opportunities, using the waterfall payload's type.
                val triggered = configuration.triggers.contains(trackingEvent) &&
                    (!configuration.ignoreBanTriggers || type != AdType.BANNER)
                val conditionsMet = triggered || events.get().size % configuration.maxSize == 0

                if (!conditionsMet) {
                    scheduleFlush()
                } else {
                    XMediatorLogger.info(tag) {
                        conditionMetMessage()
                    }

                    flush()
                }
            }
        }
    }

    private fun flush() {
        // The timer is dropped first because the events it would have sent are taken here.
        delayedBuffer?.cancel()
        delayedBuffer = null

        val request = try {
            val currentEvents = events.getAndSet(ConcurrentSkipListSet())

            // Nothing is pending, so no request is built and nothing is logged or sent.
            if (currentEvents.isEmpty()) return

            BatchRequest(
                events = currentEvents.toList(),
                timestamp = timeProvider.now(),
                appDetails = batchRequestFactory.appDetails,
                behavioralStatsReportTimeSeries = behavioralStatsService.getGeneratedReports(),
                test = InitRepository.initSettings.test,
                verbose = InitRepository.initSettings.verbose
            )
        } catch (exception: Exception) {
            // If building the request throws, the error is logged and the taken events are not put
            // back into the set.
            XMediatorLogger.error(tag) {
                errorSendingBatchMessage(exception)
            }

            return
        }

        scope.launch {
            XMediatorLogger.info(tag) {
                sendingMessage(request)
            }

            // On an error result, the request's events are merged back into the current set
            // together with any events that arrived meanwhile, and the timer is armed so they are
            // retried after maxIdleMillis; a success result needs no further step.
            handleRequest { TrackingBatchSender(notifierRepository, request).send() }.eitherNet(
                fnError = { error ->
                    XMediatorLogger.info(tag) {
                        failureMessage(request, error)
                    }

                    events.get().addAll(request.events)
                    scheduleFlush()
                },
                fnSuccess = { value -> value }
            )
        }
    }

    private companion object {
        fun conditionMetMessage(): String = "Condition met, trying to send events"

        fun sleepingMessage(batcher: EventBatcher): String = "Sleeping for ${batcher.configuration.maxIdleMillis} millis"

        fun errorSendingBatchMessage(e: Exception) = ErrorMessages.appendMessage(e, StringBuilder("Error sending batch: "))

        fun finishedSleepingMessage(): String = "Finished sleeping, trying to send events"

        fun sendingMessage(request: BatchRequest): String = "Send ${request.events.size} events: [${request.events.describeEvents()}]"

        fun failureMessage(request: BatchRequest, error: HttpError): String = "Batch of ${request.events.size} events failed: $error"

        private fun appendingEventMessage(event: BatchEvent): String = "Appending event: ${event.event.name}, id = ${event.id}"
    }

    /**
     * Arms the timer only when none is pending, so the wait counts from the first unsent event,
     * not the latest one: with maxIdleMillis 5000, events at 0 ms and 3000 ms flush together at
     * about 5000 ms.
     */
    private fun scheduleFlush() {
        if (delayedBuffer == null) {
            delayedBuffer = DelayedBuffer(dispatchers.background)

            XMediatorLogger.info(tag) {
                sleepingMessage(this)
            }

            delayedBuffer?.schedule(configuration.maxIdleMillis) {
                XMediatorLogger.info(tag) {
                    finishedSleepingMessage()
                }

                // flush clears delayedBuffer, so the next unsent event arms a new timer.
                flush()
            }
        }
    }
}
