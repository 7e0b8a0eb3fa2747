/*
 * Sends a stored purchase to a remote API and, when the call yields a USD amount, writes that
 * amount back onto the stored record by purchaseId. PurchaseRequestBuilder turns the record into
 * the request body and PurchaseApiRepository makes the call. The update matches on an existing
 * row, so the record has to be saved before notifyPurchase runs.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api.PurchaseApiRepository
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseNotifier(
    private val purchaseRepository: PurchasesRepository,
    private val purchaseNotifierRepository: PurchaseApiRepository,
    private val purchaseRequestBuilder: PurchaseRequestBuilder
) {
    suspend fun notifyPurchase(purchase: PurchaseRecord) {
        // When notification is disabled, no request is built and the stored record keeps no USD
        // amount.
        if (!XMediatorToggles.isPurchasesNotificationEnabled) {
            XMediatorLogger.info(tag = Category.purchases) {
                purchaseNotificationDisabledMessage(purchase)
            }
            return
        }
        XMediatorLogger.info(tag = Category.purchases) { notifyingPurchaseMessage(purchase) }
        val body = purchaseRequestBuilder.build(purchase)

        // A null result leaves the record without a USD amount, so getPurchasesWithoutUsdAmount
        // still returns it and PurchaseTracker.notifyUnconverted can resend it later.
        val amountInUsd = purchaseNotifierRepository.notify(body) ?: return
        purchaseRepository.updatePurchaseUsdAmount(purchase.purchaseId, amountInUsd)
    }

    private companion object {
        fun notifyingPurchaseMessage(purchase: PurchaseRecord): String =
            "Notifying purchase: $purchase"

        fun purchaseNotificationDisabledMessage(purchase: PurchaseRecord): String =
            "Purchase notification is disabled. Skipping purchase: $purchase"
    }
}
