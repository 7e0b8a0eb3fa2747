package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

/**
 * usdAmount, sku and name may be absent; amount is in the given currency.
 */
internal data class PurchaseEntity(
    val id: String,
    val sessionId: String,
    val date: Long,
    val amount: Double,
    val currency: String,
    val usdAmount: Double?,
    val sku: String?,
    val name: String?
)
