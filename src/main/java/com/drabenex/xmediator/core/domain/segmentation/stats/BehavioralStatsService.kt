/*
 * Contract where generateReports produces the stats and getGeneratedReports reads the result;
 * getStats runs both, in that order.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

/** Behavioral stats sent with init, waterfall and batch requests: per time frame session and purchase reports. */
interface BehavioralStatsService {
    fun getGeneratedReports(): BehavioralStats?

    suspend fun generateReports()

    /** Reports are generated on first use; later calls return the same ones. */
    suspend fun getStats(): BehavioralStats? {
        generateReports()
        return getGeneratedReports()
    }
}
