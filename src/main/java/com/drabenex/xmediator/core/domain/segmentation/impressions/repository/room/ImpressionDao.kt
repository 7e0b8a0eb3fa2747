/*
 * Room access to the impressions table. Rows are inserted, their duration is updated by id, and
 * old rows are pruned by date or by count. Aggregates are read under shared optional filters:
 * every aggregate query appends IMPRESSION_FILTERS, so each takes the same seven filter arguments
 * in the same order.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Room DAO. Each method is a suspend function that takes its continuation as the last argument and
 * returns a result or a suspension marker.
 */
@Dao
interface ImpressionDao {
    /**
     * Changes only the row with this id; an unknown id updates nothing.
     */
    @Query("UPDATE impressions SET duration = :duration WHERE id = :id")
    suspend fun updateDuration(id: String, duration: Long)

    /**
     * Strict less-than, so a row dated exactly at date is kept.
     */
    @Query("DELETE FROM impressions WHERE date < :date")
    suspend fun deleteBefore(date: Long)

    /**
     * limit is the maximum number of rows removed, oldest first.
     */
    @Query("DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = 'ban' ORDER BY date ASC LIMIT :limit)")
    suspend fun deleteOldest(limit: Int)

    /**
     * Counts only rows whose ad_type is 'ban', the same rows that deleteOldest removes from.
     */
    @Query("SELECT COUNT(*) FROM impressions WHERE ad_type = 'ban'")
    suspend fun getBannerImpressionCount(): Int

    /**
     * ABORT makes inserting an existing primary key fail instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertImpression(impressionEntity: ImpressionEntity)

    /**
     * The list and size pairs describe filter value lists; each size must match its list, because
     * Room uses it to expand the IN placeholders.
     */
    @Query("SELECT COALESCE(SUM(duration), 0) FROM impressions$IMPRESSION_FILTERS")
    suspend fun getTotalDuration(sessionId: String?, startDate: Long?, endDate: Long?, typeNames: List<String>, typesCount: Int, spaceIds: List<String>, spacesCount: Int): Long

    /**
     * COALESCE turns the NULL that AVG and SUM return over no rows into 0, so an empty match gives
     * zero rather than null.
     */
    @Query("SELECT COALESCE(AVG(ecpm), 0.0) FROM impressions$IMPRESSION_FILTERS")
    suspend fun getAverageEcpm(sessionId: String?, startDate: Long?, endDate: Long?, typeNames: List<String>, typesCount: Int, spaceIds: List<String>, spacesCount: Int): Double

    /**
     * The count checks avoid an empty IN list. With sessionId null, typesCount 0, spacesCount 1
     * and spaceIds [x], the query averages over all sessions and types but only ad space x. AVG
     * skips rows whose duration is NULL.
     */
    @Query("SELECT COALESCE(AVG(duration), 0.0) FROM impressions$IMPRESSION_FILTERS")
    suspend fun getAverageDuration(sessionId: String?, startDate: Long?, endDate: Long?, typeNames: List<String>, typesCount: Int, spaceIds: List<String>, spacesCount: Int): Double

    /**
     * The filter text can be spliced into the annotation because IMPRESSION_FILTERS is a const
     * val. COUNT already returns 0 when no row matches, so it needs no COALESCE.
     */
    @Query("SELECT COUNT(*) FROM impressions$IMPRESSION_FILTERS")
    suspend fun getImpressionCount(sessionId: String?, startDate: Long?, endDate: Long?, typeNames: List<String>, typesCount: Int, spaceIds: List<String>, spacesCount: Int): Int

    @Query("SELECT COALESCE(SUM(ecpm), 0.0) FROM impressions$IMPRESSION_FILTERS")
    suspend fun getTotalEcpm(sessionId: String?, startDate: Long?, endDate: Long?, typeNames: List<String>, typesCount: Int, spaceIds: List<String>, spacesCount: Int): Double

}

/** The filter clauses of ImpressionStatsDaoImpl; a null value or a zero count turns its filter off. */
private const val IMPRESSION_FILTERS = """
        WHERE (:sessionId IS NULL OR session_id = :sessionId)
        AND (:startDate IS NULL OR date >= :startDate)
        AND (:endDate IS NULL OR date <= :endDate)
        AND (CASE WHEN :typesCount = 0 THEN 1 ELSE ad_type IN (:typeNames) END)
        AND (CASE WHEN :spacesCount = 0 THEN 1 ELSE ad_space IN (:spaceIds) END)
    """
