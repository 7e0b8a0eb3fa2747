/*
 * Records purchase events locally, forwards them to PurchaseNotifier for USD conversion, and
 * answers report queries from the local store. trackPurchase builds a PurchaseRecord, saves it
 * through PurchasesRepository, then notifies it, and the notifier may write a USD amount back onto
 * that saved row. notifyUnconverted resends stored records that still lack the amount. The report
 * methods pass straight through to the repository, including any null result.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesRepository
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID

internal class PurchaseTracker(
    private val purchaseRepository: PurchasesRepository,
    private val purchaseNotifierService: PurchaseNotifier,
    private val sessionManager: SessionIdProvider,
    uuidGenerator: UuidGenerator,
    timeProvider: TimeProvider,
) : PurchaseTrackingApi {
    override suspend fun trackPurchase(event: PurchaseEvent) {
        XMediatorLogger.info(tag = Category.purchases) {
            trackPurchaseLogMessage(event)
        }
        // Each record gets a fresh random id and the current wall-clock time in milliseconds, and
        // is tied to the session SessionIdProvider holds at this moment; amount, currency, sku and
        // name are copied from the event.
        val purchase = PurchaseRecord(
            purchaseId = UUID.randomUUID().toString(),
            sessionId = sessionManager.session.id,
            date = System.currentTimeMillis(),
            amount = event.amount,
            currency = event.currency,
            sku = event.sku,
            name = event.name
        )
        // Saving comes first because notifyPurchase updates the stored row by purchaseId, and a
        // record whose notification yields no amount stays stored for notifyUnconverted to retry.
        purchaseRepository.addPurchase(purchase)
        purchaseNotifierService.notifyPurchase(purchase)
    }


    override suspend fun notifyUnconverted() {
        if (!XMediatorToggles.isPurchasesNotifyUnconvertedEnabled) {
            XMediatorLogger.debug(tag = Category.purchases) { unconvertedDisabledLogMessage() }
            return
        }
        // Records are notified one after another in this coroutine, so a slow call delays the
        // rest, and any record that again gets no amount stays unconverted for the next run.
        purchaseRepository.getPurchasesWithoutUsdAmount().forEach { record ->
            XMediatorLogger.info(tag = Category.purchases) {
                unnotifiedPurchaseLogMessage(record)
            }
            purchaseNotifierService.notifyPurchase(record)
        }
    }

    override suspend fun getLifetimeReport(): PurchaseReport? {
        XMediatorLogger.info(tag = Category.purchases) { lifetimeReportLogMessage() }
        return purchaseRepository.getLifetimeReport()
    }

    /**
     * The range is passed on unchanged, without checking its order; PurchasesRepository decides
     * which stored dates fall inside it.
     */
    override suspend fun getReport(fromMilliseconds: Long, toMilliseconds: Long): PurchaseReport? {
        XMediatorLogger.info(tag = Category.purchases) {
            reportRangeLogMessage(fromMilliseconds, toMilliseconds)
        }
        return purchaseRepository.getReport(fromMilliseconds, toMilliseconds)
    }

    override suspend fun getReportForSession(sessionId: String): PurchaseReport? {
        XMediatorLogger.info(tag = Category.purchases) { sessionReportLogMessage(sessionId) }
        return purchaseRepository.getReportForSession(sessionId)
    }

    private companion object {
        fun lifetimeReportLogMessage(): String = "Getting lifetime report"

        fun reportRangeLogMessage(
            fromMilliseconds: Long,
            toMilliseconds: Long
        ): String = "Getting report from $fromMilliseconds to $toMilliseconds"

        fun sessionReportLogMessage(sessionId: String): String =
            "Getting report for session $sessionId"

        fun trackPurchaseLogMessage(event: PurchaseEvent): String =
            "Tracking purchase: $event"

        fun unconvertedDisabledLogMessage(): String =
            "Unconverted purchases notification is disabled"

        fun unnotifiedPurchaseLogMessage(record: PurchaseRecord): String =
            "Notifying previously unnotified purchase: $record"
    }
}
