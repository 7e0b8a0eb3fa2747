package com.drabenex.xmediator.core.api.entities

/** An in-app purchase reported by the app through EventTracker. */
data class PurchaseEvent(
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String?,
)
