/*
 * Declares suspend reads of purchase reports by time range, over the lifetime, or for one session,
 * and each of them may return null.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

internal interface PurchaseReportReader {
    suspend fun getReport(fromMilliseconds: Long, toMilliseconds: Long): PurchaseReport?
    suspend fun getLifetimeReport(): PurchaseReport?
    suspend fun getReportForSession(sessionId: String): PurchaseReport?
}
