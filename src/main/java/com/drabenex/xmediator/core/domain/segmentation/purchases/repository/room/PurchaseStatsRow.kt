/*
 * Carries one aggregated row of the purchase report query and copies it field by field into a
 * PurchaseReport item; sku may be null.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseReport

/** One row of a PurchaseDao report query. */
internal data class PurchaseStatsRow(val sku: String?, val quantity: Int, val amount: Double, val unconfirmedCount: Int) {
    fun toPurchasesStats() = PurchaseReport.Item(sku, quantity, amount, unconfirmedCount)
}
