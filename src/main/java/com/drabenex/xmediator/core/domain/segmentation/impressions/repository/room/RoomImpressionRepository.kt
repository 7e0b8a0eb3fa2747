/*
 * Stores ad impressions through an ImpressionDao and answers aggregate questions about them:
 * count, average and total duration, and average and total eCPM. Writes insert an impression with
 * no duration, set its duration later by id, and trim stored rows by count or by age. Every read
 * turns a LinkedHashSet of ImpressionFilter into the same group of query arguments before calling
 * the matching DAO query. Each DAO call is wrapped in a try/catch that logs a warning and returns
 * a neutral value (nothing, 0 or 0.0), so no failure reaches the caller. The dao is the only state
 * the methods share.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import com.drabenex.xmediator.core.domain.segmentation.impressions.Impression
import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionFilter
import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionSetStore
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class RoomImpressionRepository(
    private val dao: ImpressionDao
) : ImpressionSetStore {

    /**
     * Forwards count unchanged, so the dao query decides which rows count as the oldest and
     * whether only banner rows are removed.
     */
    suspend fun deleteOldestBannerImpressions(count: Int) {
        try {
            dao.deleteOldest(count)
            // Logs the requested count, not how many rows were actually removed, and runs only
            // when the delete returns normally.
            XMediatorLogger.debug(Category.impressionRepository) { "Deleted $count oldest banner impressions" }
        } catch (e: Exception) {
            // A failure is swallowed here, so the caller cannot tell a completed trim from a
            // failed one.
            XMediatorLogger.warning(Category.impressionRepository) { "Error deleting oldest banner impressions: ${e.message}" }
        }
    }

    /**
     * The timestamp is passed as given, so it must use the same unit and clock as the date stored
     * by addImpression for the cutoff to mean anything.
     */
    suspend fun deleteImpressionsOlderThan(timestamp: Long) {
        try {
            dao.deleteBefore(timestamp)
            XMediatorLogger.debug(Category.impressionRepository) { "Deleted impressions older than $timestamp" }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error deleting old impressions: ${e.message}" }
        }
    }

    /**
     * Copies the impression field by field into an ImpressionEntity, storing adType by its value
     * and leaving the duration null. If the insert fails, it is only logged, so the impression
     * is dropped without any signal to the caller.
     */
    suspend fun addImpression(impression: Impression) {
        try {
            // The entity is built from positional arguments, so their order must match the
            // ImpressionEntity constructor exactly; swapping two values of the same type would
            // still compile.
            dao.insertImpression(
                ImpressionEntity(
                    impression.id,
                    impression.sessionId,
                    impression.date,
                    impression.placementId,
                    impression.adType.value,
                    impression.ecpm,
                    impression.appAdSpace,
                    null
                )
            )
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error adding impression: ${e.message}" }
        }
    }

    /**
     * Sends the id and the new duration to dao.updateDuration. A failure is only logged, so the
     * stored duration keeps its old value.
     */
    suspend fun updateDuration(id: String, durationMillis: Long) {
        try {
            // Unlike the delete methods, a successful update writes no debug log.
            dao.updateDuration( id, durationMillis)

        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error updating duration: ${e.message}" }
        }
    }

    /**
     * A failure returns 0, which looks the same as having no banner impressions stored.
     */
    suspend fun countBannerImpressions(): Int {
        return try {
            dao.getBannerImpressionCount()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error counting banner impressions: ${e.message}" }
            0
        }
    }


    /**
     * Only the first filter of each kind is used, and LinkedHashSet keeps insertion order, so a
     * second SessionId added later is ignored. For example, {AdTypes([A, B]), SessionId("s1")}
     * yields sessionId "s1", no dates, typeNames [A.value, B.value] with typesCount 2, and empty
     * spaceIds with spacesCount 0.
     */
    override suspend fun getImpressionCount(
        filters: LinkedHashSet<ImpressionFilter>,
    ): Int {
        return try {
            val sessionId = filters.filterIsInstance<ImpressionFilter.SessionId>().firstOrNull()?.sessionId
            // The start and end dates come from one DateRange object, so either both are null or
            // both come from the same filter.
            val dateRange = filters.filterIsInstance<ImpressionFilter.DateRange>().firstOrNull()
            // Ad types are sent by their value, the same form addImpression stores, so the values
            // match the stored rows; a missing AdTypes filter gives an empty list and a count of
            // 0.
            val typeNames = filters.filterIsInstance<ImpressionFilter.AdTypes>().firstOrNull()
                ?.adTypes?.map { it.value } ?: emptyList()
            // Each list is sent together with its size, so the query receives both the values and
            // how many there are.
            val spaceIds = filters.filterIsInstance<ImpressionFilter.AdSpaces>().firstOrNull()
                ?.adSpaces?.toList() ?: emptyList()

            dao.getImpressionCount(
                sessionId = sessionId,
                startDate = dateRange?.startDate,
                endDate = dateRange?.endDate,
                typeNames = typeNames,
                typesCount = typeNames.size,
                spaceIds = spaceIds,
                spacesCount = spaceIds.size
            )

        } catch (e: Exception) {
            // A failure returns 0, which looks the same as no matching impressions.
            XMediatorLogger.warning(Category.impressionRepository) { "Error getting impressions count: ${e.message}" }
            0
        }
    }

    /**
     * Uses the same filter extraction as getImpressionCount but calls getAverageDuration. It returns 0.0 on
     * failure, which looks the same as a real zero result.
     */
    override suspend fun getAverageDuration(filters: LinkedHashSet<ImpressionFilter>): Double {

        return try {
            val sessionId =
                filters.filterIsInstance<ImpressionFilter.SessionId>().firstOrNull()?.sessionId
            val dateRange = filters.filterIsInstance<ImpressionFilter.DateRange>().firstOrNull()
            val typeNames =
                filters.filterIsInstance<ImpressionFilter.AdTypes>().firstOrNull()?.adTypes?.map { it.value }
                    ?: emptyList()
            val spaceIds =
                filters.filterIsInstance<ImpressionFilter.AdSpaces>().firstOrNull()?.adSpaces?.toList()
                    ?: emptyList()

            // Rows inserted by addImpression hold a null duration until updateDuration runs, so
            // the result depends on how this query handles those rows.
            dao.getAverageDuration(
                sessionId = sessionId,
                startDate = dateRange?.startDate,
                endDate = dateRange?.endDate,
                typeNames = typeNames,
                typesCount = typeNames.size,
                spaceIds = spaceIds,
                spacesCount = spaceIds.size
            )

        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error getting average ad viewing time: ${e.message}" }
            0.0
        }
    }

    /**
     * Uses the same filter extraction but calls getAverageEcpm, returning 0.0 if the query
     * throws.
     */
    override suspend fun getAverageEcpm(filters: LinkedHashSet<ImpressionFilter>): Double {
        return try {
            val sessionId =
                filters.filterIsInstance<ImpressionFilter.SessionId>().firstOrNull()?.sessionId
            val dateRange = filters.filterIsInstance<ImpressionFilter.DateRange>().firstOrNull()
            val typeNames =
                filters.filterIsInstance<ImpressionFilter.AdTypes>().firstOrNull()?.adTypes?.map { it.value }
                    ?: emptyList()
            val spaceIds =
                filters.filterIsInstance<ImpressionFilter.AdSpaces>().firstOrNull()?.adSpaces?.toList()
                    ?: emptyList()

            // eCPM is written when the row is inserted, so every stored row has a value here,
            // unlike duration.
            dao.getAverageEcpm(
                sessionId = sessionId,
                startDate = dateRange?.startDate,
                endDate = dateRange?.endDate,
                typeNames = typeNames,
                typesCount = typeNames.size,
                spaceIds = spaceIds,
                spacesCount = spaceIds.size
            )

        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error getting average eCPM: ${e.message}" }
            0.0
        }
    }

    /**
     * Uses the same filter extraction but calls getTotalEcpm, returning 0.0 if the query
     * throws.
     */
    override  suspend fun getTotalEcpm(filters: LinkedHashSet<ImpressionFilter>): Double {
        return try {
            val sessionId =
                filters.filterIsInstance<ImpressionFilter.SessionId>().firstOrNull()?.sessionId
            val dateRange = filters.filterIsInstance<ImpressionFilter.DateRange>().firstOrNull()
            val typeNames =
                filters.filterIsInstance<ImpressionFilter.AdTypes>().firstOrNull()?.adTypes?.map { it.value }
                    ?: emptyList()
            val spaceIds =
                filters.filterIsInstance<ImpressionFilter.AdSpaces>().firstOrNull()?.adSpaces?.toList()
                    ?: emptyList()

            // The total is a sum over the same filtered rows that getAverageEcpm averages.
            dao.getTotalEcpm(
                sessionId = sessionId,
                startDate = dateRange?.startDate,
                endDate = dateRange?.endDate,
                typeNames = typeNames,
                typesCount = typeNames.size,
                spaceIds = spaceIds,
                spacesCount = spaceIds.size
            )

        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error getting sum eCPM: ${e.message}" }
            0.0
        }
    }

    /**
     * Uses the same filter extraction but calls getTotalDuration, which returns a Long. The fallback
     * value is 0 on any exception.
     */
    override suspend fun getTotalDuration(filters: LinkedHashSet<ImpressionFilter>): Long {
        return try {
            val sessionId =
                filters.filterIsInstance<ImpressionFilter.SessionId>().firstOrNull()?.sessionId
            val dateRange = filters.filterIsInstance<ImpressionFilter.DateRange>().firstOrNull()
            val typeNames =
                filters.filterIsInstance<ImpressionFilter.AdTypes>().firstOrNull()?.adTypes?.map { it.value }
                    ?: emptyList()
            val spaceIds =
                filters.filterIsInstance<ImpressionFilter.AdSpaces>().firstOrNull()?.adSpaces?.toList()
                    ?: emptyList()


            // Impressions whose duration is still null add nothing unless the query treats null in
            // some other way.
            dao.getTotalDuration(
                sessionId = sessionId,
                startDate = dateRange?.startDate,
                endDate = dateRange?.endDate,
                typeNames = typeNames,
                typesCount = typeNames.size,
                spaceIds = spaceIds,
                spacesCount = spaceIds.size
            )

        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionRepository) { "Error getting ad viewing time: ${e.message}" }
            // The literal 0 is typed as Long because the try expression must match the declared
            // Long return type.
            0
        }
    }
}
