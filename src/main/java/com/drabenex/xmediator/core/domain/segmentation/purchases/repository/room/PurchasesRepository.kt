/*
 * Wraps the purchase DAO so that callers get purchases and purchase reports without handling
 * database errors themselves. Each public method logs what it is about to do, then calls the DAO.
 * Any Exception is caught, logged as an error, and replaced by a fallback: null for reports, an
 * empty list for the purchase query, and nothing for writes. The report methods convert each DAO
 * row with toPurchasesStats and wrap the list in a PurchaseReport. The companion's message
 * builders are only called from inside the logger lambdas.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import com.drabenex.xmediator.core.domain.segmentation.purchases.purchasesRepository
import com.drabenex.xmediator.core.domain.segmentation.purchases.Purchase
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseReport
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchasesRepository(
    private val purchasesDao: PurchaseDao
) {

    /**
     * The from and to bounds go to the DAO unchanged, so the DAO query decides whether they are
     * inclusive. An empty result still gives a non-null report with an empty list. Null means the
     * query or the mapping threw.
     */
    suspend fun getReport(from: Long, to: Long): PurchaseReport? =
        try {
            XMediatorLogger.debug(Category.purchasesRepository) { reportRangeLogMessage(from, to) }
            PurchaseReport(purchasesDao.getReport(from, to).map { it.toPurchasesStats() })
        } catch (e: Exception) {
            XMediatorLogger.error(Category.purchasesRepository) { reportErrorMessage(e) }
            null
        }

    suspend fun addPurchase(purchase: Purchase) {
        try {
            XMediatorLogger.info(Category.purchasesRepository) { addPurchaseLogMessage(purchase) }
            // The arguments are positional, so they must follow PurchaseEntity's constructor
            // order. The sixth argument is always null here, because Purchase has no field to fill
            // it.
            purchasesDao.addPurchase(
                PurchaseEntity(
                    purchase.purchaseId,
                    purchase.sessionId,
                    purchase.date,
                    purchase.amount,
                    purchase.currency,
                    null,
                    purchase.sku,
                    purchase.name
                )
            )
        } catch (e: Exception) {
            // The error is logged and swallowed, so the caller gets no sign that the insert
            // failed.
            XMediatorLogger.error(Category.purchasesRepository) { addPurchaseErrorMessage(e) }
        }
    }

    suspend fun getReportForSession(sessionId: String): PurchaseReport? {
        try {
            XMediatorLogger.debug(Category.purchasesRepository) { sessionReportLogMessage(sessionId) }
            // Uses the same row-to-stats mapping as getReport, but the DAO filters the rows by the
            // given session id.
            return PurchaseReport(purchasesDao.getReportForSession(sessionId).map { it.toPurchasesStats() })
        } catch (e: Exception) {
            XMediatorLogger.error(Category.purchasesRepository) { sessionReportErrorMessage(sessionId, e) }
            return null
        }
    }

    /**
     * Both values go to the DAO unchanged. As with addPurchase, a failure is only logged, so a
     * lost update is silent to the caller.
     */
    suspend fun updatePurchaseUsdAmount(sessionId: String, amountInUsd: Double) {
        try {
            XMediatorLogger.info(Category.purchasesRepository) { updatePurchaseLogMessage(sessionId, amountInUsd) }
            // The update is keyed by the purchase id the notifier passes in.
            purchasesDao.updatePurchaseUsdAmount(sessionId, amountInUsd)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.purchasesRepository) { updatePurchaseErrorMessage(sessionId, e) }
        }
    }

    private companion object {
        private fun lifetimeReportLogMessage(): String = "Getting lifetime report"

        private fun reportRangeLogMessage(from: Long, to: Long): String = "Getting report from $from to $to"

        private fun addPurchaseLogMessage(purchase: Purchase): String = "Adding purchase: $purchase"

        /**
         * String.plus accepts a nullable value, so an exception without a message adds the literal
         * text null rather than failing.
         */
        private fun addPurchaseErrorMessage(e: Exception): String = "Error adding purchase: ".plus(e.message)

        private fun sessionReportLogMessage(sessionId: String): String = "Getting report for session $sessionId"

        private fun updatePurchaseLogMessage(sessionId: String, amountInUsd: Double): String =
            "Updating purchase $sessionId with usd amount: $amountInUsd"

        private fun sessionReportErrorMessage(sessionId: String, e: Exception): String =
            "Error getting report for session ".plus(sessionId).plus(": ").plus(e.message)

        private fun purchasesWithoutUsdLogMessage(): String = "Getting purchases without usd amount"

        private fun lifetimeReportErrorMessage(e: Exception): String = "Error getting lifetime report: ".plus(e.message)

        private fun updatePurchaseErrorMessage(sessionId: String, e: Exception): String =
            "Error updating purchase ".plus(sessionId).plus(" with usd amount: ").plus(e.message)

        private fun purchasesWithoutUsdErrorMessage(e: Exception): String =
            "Error getting purchases without usd amount: ".plus(e.message)

        private fun reportErrorMessage(e: Exception): String = "Error getting report: ".plus(e.message)
    }

    /**
     * The DAO call takes no arguments, so any filtering or grouping of the lifetime figures is
     * done by the DAO query.
     */
    suspend fun getLifetimeReport(): PurchaseReport? {
        try {
            XMediatorLogger.debug(Category.purchasesRepository) { lifetimeReportLogMessage() }
            val entities = purchasesDao.getLifetimeReport()
            return PurchaseReport(entities.map { it.toPurchasesStats() })
        } catch (e: Exception) {
            XMediatorLogger.error(Category.purchasesRepository) { lifetimeReportErrorMessage(e) }
            return null
        }
    }

    /**
     * Each entity becomes a Purchase built positionally, with the entity id in the purchase id
     * slot.
     */
    suspend fun getPurchasesWithoutUsdAmount(): List<Purchase> {
        try {
            XMediatorLogger.debug(Category.purchasesRepository) { purchasesWithoutUsdLogMessage() }
            val entities = purchasesDao.getPurchasesWithoutUsdAmount()
            // The usd amount column is not carried over to the domain purchase
            return entities.map {
                Purchase(
                    it.id,
                    it.sessionId,
                    it.date,
                    it.amount,
                    it.currency,
                    it.sku,
                    it.name
                )
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.purchasesRepository) { purchasesWithoutUsdErrorMessage(e) }
            // A failed query returns the same empty list as a query with no matching rows, so
            // callers cannot tell the two apart.
            return emptyList()
        }
    }
}
