package com.drabenex.xmediator.core.domain.segmentation.purchases

// Purchases grouped by sku: how many were made and their summed USD amount.
data class PurchaseReport(val items: List<Item>) {
    data class Item(val sku: String?, val quantity: Int, val amount: Double)
}
