/*
 * A single suspend operation that maps one PurchaseSnapshot to an optional USD amount from the
 * backend.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository

/** Sends a purchase to the backend and returns its USD amount, or null when it was not converted. */
internal interface PurchaseRepository {
    suspend fun notify(snapshot: PurchaseSnapshot): Double?
}
