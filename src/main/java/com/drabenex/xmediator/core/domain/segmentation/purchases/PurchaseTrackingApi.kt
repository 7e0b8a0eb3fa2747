/*
 * Declares the purchase tracking contract, which also reads reports through PurchaseReportReader;
 * PurchaseEventReporter is the same type under another name.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.api.entities.PurchaseEvent

/** Purchase segmentation entry point: tracks purchases and re-sends those not yet converted to USD. */
internal interface PurchaseTrackingApi : PurchaseReportReader {
    suspend fun trackPurchase(event: PurchaseEvent)
    suspend fun notifyUnconverted()
}

internal typealias PurchaseEventReporter = PurchaseTrackingApi
