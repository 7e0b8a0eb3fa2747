/*
 * Persists ad impressions through the Room repository and answers aggregate queries over them.
 * saveInitialization should run first: it keeps the InitStatus that saveImpression checks for
 * banners and, when the toggles allow, deletes rows outside the status's time window and trims
 * stored banners to a limit. saveImpression stamps each record with the current session id and
 * wall-clock time. saveEvent later writes a duration onto a stored record by its id. The five
 * queries pass their filters straight to the repository.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.RoomImpressionRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class RoomImpressionStorage(
    private val repository: RoomImpressionRepository,
    timeProvider: TimeProvider,
    private val sessionIdProvider: SessionIdProvider
) : ImpressionTracker {

    /**
     * Null until saveInitialization runs; only saveImpression reads it.
     */
    private var config: InitStatus? = null

    override suspend fun saveInitialization(initStatus: InitStatus) {
        this.config = initStatus
        if (XMediatorToggles.isImpressionDbCleanupEnabled) {
            // The cutoff is the current time minus the status's timestamp duration; with a 7-day
            // duration, rows dated more than 604,800,000 ms ago are deleted.
            val threshold = System.currentTimeMillis() - initStatus.timestamp.inWholeMilliseconds
            repository.deleteImpressionsOlderThan(threshold)
        }
        // retryCount serves as the cap on stored banner rows; when it is null, the banner trim is
        // skipped.
        val impressionLimit = initStatus.retryCount
        if (XMediatorToggles.isImpressionDbBannerCleanupEnabled && impressionLimit != null) {
            val bannerCount = repository.countBannerImpressions()
            // With 120 banner rows and a limit of 100, the 20 oldest are removed; at or under the
            // limit, nothing is deleted.
            if (bannerCount > impressionLimit) {
                repository.deleteOldestBannerImpressions(bannerCount - impressionLimit)
            }
        }
    }

    /**
     * Only the duration of the matching record changes; the other fields keep their saved values.
     */
    override suspend fun saveEvent(impressionId: String, duration: Long) {
        repository.updateDuration(impressionId, duration)
    }

    override suspend fun saveImpression(
        id: String,
        placementId: String,
        adType: AdType,
        ecpm: Float,
        appAdSpace: String?
    ) {
        // Banner impressions are not stored when the loaded configuration disables them
        if (adType == AdType.BANNER && config?.enabled == true) {
            // Taken only after saveInitialization has stored a status whose enabled is true; while
            // config is still null, banners are saved like any other type.
            return
        }
        // The session id is read when the impression is saved, so impressions saved in different
        // sessions get different ids.
        val impression = Impression(
            id = id,
            sessionId = sessionIdProvider.session.id,
            date = System.currentTimeMillis(),
            placementId = placementId,
            adType = adType,
            ecpm = ecpm,
            appAdSpace = appAdSpace
        )
        repository.addImpression(impression)
    }

    /**
     * Count, averages and totals all come from the repository, with no extra filtering or rounding
     * here.
     */
    override suspend fun getImpressionCount(filters: LinkedHashSet<ImpressionFilter>): Int =
        repository.getImpressionCount(filters)

    override suspend fun getAverageDuration(filters: LinkedHashSet<ImpressionFilter>): Double =
        repository.getAverageDuration(filters)

    override suspend fun getAverageEcpm(filters: LinkedHashSet<ImpressionFilter>): Double =
        repository.getAverageEcpm(filters)

    override suspend fun getTotalEcpm(filters: LinkedHashSet<ImpressionFilter>): Double =
        repository.getTotalEcpm(filters)

    override suspend fun getTotalDuration(filters: LinkedHashSet<ImpressionFilter>): Long =
        repository.getTotalDuration(filters)
}
