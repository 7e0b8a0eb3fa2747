package com.drabenex.xmediator.core.domain.segmentation.purchases

/** Purchases grouped by sku: how many were made and their summed USD amount. */
data class PurchaseReport(val items: List<Item>) {
    /**
     * The same items; the stats mapper reads them as records.
     */
    val records: List<Item> get() = items

    /**
     * One sku's purchases; unconfirmedCount counts those whose USD amount the backend has not
     * confirmed yet.
     */
    data class Item(val sku: String?, val quantity: Int, val amount: Double, val unconfirmedCount: Int) {
        /**
         * The number of purchases, as the stats mapper names it.
         */
        val purchaseCount: Int get() = quantity

        /**
         * The summed USD amount, as the stats mapper names it.
         */
        val priceUsd: Double get() = amount
    }
}
