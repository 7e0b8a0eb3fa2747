/*
 * Implements PurchaseTrackingApi without storing or sending anything. trackPurchase drops the
 * event and only logs an error, notifyUnconverted does nothing, and every report method returns a
 * PurchaseReport with an empty item list rather than null, so callers always get zero items.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class NoOpPurchaseTracker : PurchaseTrackingApi {
    override suspend fun trackPurchase(event: PurchaseEvent) {
        // With the segmentation toggle off, the purchase is dropped without any log line.
        if (XMediatorToggles.isPurchasesSegmentationEnabled) {
            XMediatorLogger.error(tag = Category.purchases) {
                serviceNotInitializedMessage(event)
            }
        }
    }

    override suspend fun notifyUnconverted() {}

    override suspend fun getLifetimeReport(): PurchaseReport {
        return PurchaseReport(items = emptyList())
    }

    override suspend fun getReport(
        fromMilliseconds: Long,
        toMilliseconds: Long
    ): PurchaseReport {
        return PurchaseReport(items = emptyList())
    }

    override suspend fun getReportForSession(sessionId: String): PurchaseReport {
        return PurchaseReport(items = emptyList())
    }

    private companion object {
        fun serviceNotInitializedMessage(event: PurchaseEvent): String =
            "Service not initialized, purchase not tracked: $event"
    }
}
