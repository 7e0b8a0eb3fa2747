/*
 * Sends a purchase snapshot to the purchase endpoint and returns the amount the server reports,
 * making up to three attempts. Each attempt builds a new request DTO from the snapshot, sends it
 * through the injected notifier API and checks the HTTP result. A success ends the loop, and a 400
 * stops it without retrying. Any other failure code, or a thrown exception, moves on to the next
 * try. The retry helper and its log formatters sit in a private companion object as extensions, so
 * they can reach the injected API.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api

import com.drabenex.xmediator.core.domain.segmentation.purchases.purchase
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseRepository
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseSnapshot
import com.drabenex.xmediator.core.infrastructure.dto.TrackingRequestDto
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseApiRepository(
    private val purchaseNotifierApi: PurchaseNotifierApi
) : PurchaseRepository {

    override suspend fun notify(snapshot: PurchaseSnapshot): Double? =
        notifyWithRetry(snapshot)

    private companion object {
        // Counts total attempts, not retries after the first, so attempt indices run 0, 1 and 2.
        const val NUMBER_OF_TRIES = 3

        // Returns the amount of the first successful response; null when the currency is rejected or every try fails.
        suspend fun PurchaseApiRepository.notifyWithRetry(snapshot: PurchaseSnapshot): Double? =
            repeat(NUMBER_OF_TRIES) { attempt ->
                try {
                    logAttempt(attempt, snapshot.purchase.purchaseId)
                    val response = purchaseNotifierApi.send(TrackingRequestDto.fromPurchaseRequest(snapshot))
                    // Because repeat is inline, this return exits notifyWithRetry itself; a
                    // success whose body is null still yields null.
                    if(response.isSuccessful) return response.body()?.amount

                    // Only 400 ends the loop early; another code such as 500 is not logged and
                    // falls through to the next attempt.
                    when(response.code()) {
                        400 -> {
                            XMediatorLogger.warning(Category.purchase) { describeCurrencyError(snapshot) }
                            return null
                        }
                    }
                } catch (e: Exception) {
                    // Failures while building or sending the request are logged, and the loop then
                    // tries again.
                    XMediatorLogger.warning(Category.purchase) { describeNotifyError(snapshot, e) }
                }
            }.let { null }

        fun describeCurrencyError(snapshot: PurchaseSnapshot) = "Purchase ${snapshot.purchase.purchaseId} currency is not valid."

        fun describeNotifyError(snapshot: PurchaseSnapshot, e: Exception) =
            "Error notifying purchase ${snapshot.purchase.purchaseId}: ${e.message}"

        // The first attempt is silent; attempt index 1 logs "Attempt #2".
        fun logAttempt(attempt: Int, purchaseId: String) {
            if(attempt==0) return
            XMediatorLogger.debug(Category.purchase) { "Attempt #${attempt + 1} to notify purchase $purchaseId" }
        }
    }
}
