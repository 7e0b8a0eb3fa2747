/*
 * Value record of one tracked purchase; sku and name are optional.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

/** One tracked purchase; date is epoch milliseconds, amount is in the purchase currency. */
internal data class Purchase(
    val purchaseId: String,
    val sessionId: String,
    val date: Long,
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String?,
)

/**
 * PurchaseRecord is only an alias, so the two names are interchangeable.
 */
internal typealias PurchaseRecord = Purchase
