/*
 * Groups optional user data the app supplies; each field has a default, so callers set only what
 * they know.
 */
package com.drabenex.xmediator.core.api.entities

import java.util.Date

/**
 * What the app knows about its user; sent with requests to target the waterfall.
 */
data class UserProperties(
    val userId: String? = null,
    val installDate: Date? = null,
    val purchaseSummary: PurchaseSummary? = null,
    val customProperties: CustomProperties = CustomProperties(),
) {
    /**
     * totalAmountSpent is stated in the currency named by currencyCode.
     */
    data class PurchaseSummary(
        val numberOfPurchases: Int,
        val totalAmountSpent: Float,
        val currencyCode: String,
    )
}
